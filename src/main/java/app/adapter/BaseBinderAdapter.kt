/*
 * Abstract base adapter that binds items of type T into holders VH and adds load-more paging
 * support.
 */
package app.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class BaseBinderAdapter<T, VH : BaseViewHolder>(layoutId: Int) :
    BaseQuickAdapter<T, VH>(layoutId), LoadMoreModule
