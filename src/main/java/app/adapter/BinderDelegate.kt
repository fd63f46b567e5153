package app.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.properties.ReadOnlyProperty

class BinderDelegate<T : Any, in R : Any>(
    val viewType: Int,
    val binder: BaseViewHolder.(T) -> Unit
) : ReadOnlyProperty<R, BaseBinderAdapter<T, BaseViewHolder>> {
    /**
     * Stays null until assigned, so readers must handle the unset case.
     */
    var adapter: BaseBinderAdapter<T, BaseViewHolder>? = null
}
