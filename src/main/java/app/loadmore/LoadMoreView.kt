/*
 * Adapts BaseLoadMoreView to a smaller set of hooks. getRootView forwards to createView,
 * getLoadComplete forwards to getLoadCompleteView, and the positional convert drops the position
 * and calls the two-argument convert. That method shows exactly one of the four state views and
 * hides the other three, so a subclass only has to supply the views.
 */
package app.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder

// 处理加载更多时的视图转换逻辑
abstract class LoadMoreView : BaseLoadMoreView() {

    override fun getRootView(parent: ViewGroup): View = createView(parent)

    override fun getLoadComplete(holder: BaseViewHolder): View = getLoadCompleteView(holder)

    /**
     * The position is ignored, and the status alone decides what is shown.
     */
    override fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) =
        convert(holder, loadMoreStatus)

    /**
     * Open so a subclass can change the switching. For Fail, only the fail view is visible, while
     * the loading, complete and end views are gone.
     */
    open fun convert(holder: BaseViewHolder, loadMoreStatus: LoadMoreStatus) {
        when (loadMoreStatus) {
            LoadMoreStatus.Loading -> {
                setViewVisible(getLoadingView(holder), true)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), false)
            }

            LoadMoreStatus.Complete -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), true)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), false)
            }

            LoadMoreStatus.Fail -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), true)
                setViewVisible(getLoadEndView(holder), false)
            }

            LoadMoreStatus.End -> {
                setViewVisible(getLoadingView(holder), false)
                setViewVisible(getLoadCompleteView(holder), false)
                setViewVisible(getLoadFailView(holder), false)
                setViewVisible(getLoadEndView(holder), true)
            }
        }
    }

    abstract override fun getLoadingView(holder: BaseViewHolder): View

    /**
     * This is not an override, and getLoadComplete routes the base class's request to it.
     */
    abstract fun getLoadCompleteView(holder: BaseViewHolder): View

    abstract override fun getLoadEndView(holder: BaseViewHolder): View

    abstract override fun getLoadFailView(holder: BaseViewHolder): View

    abstract fun createView(parent: ViewGroup): View

    /**
     * GONE rather than INVISIBLE, so hidden state views take no space in the row.
     */
    fun setViewVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
