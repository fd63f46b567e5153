/*
 * Adapter with one item layout that draws each item by running the binder lambda held in a
 * BinderDelegate.
 */
package app.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BinderAdapter(val binder: BinderDelegate<*, *>, layout: Int) :
    BaseBinderAdapter<Any, BaseViewHolder>(layout) {

    /**
     * The delegate's star type hides T, so the lambda is cast to accept Any; an item of the wrong
     * type throws ClassCastException when the lambda runs.
     */
    @Suppress("UNCHECKED_CAST")
    override fun convert(holder: BaseViewHolder, item: Any) {
        (binder.binder as BaseViewHolder.(Any) -> Unit).invoke(holder, item)
    }
}
