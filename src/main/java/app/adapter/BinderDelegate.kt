package app.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class BinderDelegate<T : Any, in R : Any>(
    val viewType: Int,
    val binder: BaseViewHolder.(T) -> Unit
) : ReadOnlyProperty<R, BaseBinderAdapter<T, BaseViewHolder>> {
    /**
     * Stays null until assigned, so readers must handle the unset case.
     */
    var adapter: BaseBinderAdapter<T, BaseViewHolder>? = null

    /**
     * Creates the adapter on first read, with viewType as its item layout, and keeps it.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: R, property: KProperty<*>): BaseBinderAdapter<T, BaseViewHolder> =
        adapter ?: (BinderAdapter(this, viewType) as BaseBinderAdapter<T, BaseViewHolder>).also { adapter = it }
}
