/*
 * Supplies the stock load-more layout and looks up its four state views by id, so LoadMoreView's
 * status switch can toggle them.
 */
package app.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.R
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.util.CommonUtils

class DefaultLoadMoreView : LoadMoreView() {

    override fun createView(parent: ViewGroup): View =
        CommonUtils.inflate(parent, R.layout.brvah_quick_view_load_more)

    /**
     * These lookups assume the holder was built from the layout that createView inflates.
     */
    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.load_more_load_end_view)

    override fun getLoadFailView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_fail_view)

    override fun getLoadingView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_loading_view)

    override fun getLoadCompleteView(holder: BaseViewHolder): View =
        holder.getView(R.id.load_more_load_complete_view)
}
