/*
 * Decides which rows of a quick adapter may be dragged or swiped. getMovementFlags first rejects a
 * null holder and any row outside the data range. It then combines the configured drag direction
 * with a start/end swipe into ItemTouchHelper flags. The clear and selected hooks do nothing here
 * and are open for subclasses.
 */
package app.drag

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.chad.library.adapter.base.BaseQuickAdapter as QuickAdapter
import app.drag.callback.ItemDragCallback

open class ItemDragSwipeHelper : ItemDragCallback {
    var isDragEnabled = false
    var isSwipeEnabled = false
    var dragDirection = 0
    var adapter: QuickAdapter<*, *>? = null
    var dragListener: ItemTouchHelper? = null
    var touchListener: View.OnTouchListener? = null
    var longClickListener: View.OnLongClickListener? = null
    var isLongPressDragEnabled = false

    open fun onItemClear(holder: RecyclerView.ViewHolder?) {
    }

    open fun onItemSelected(holder: RecyclerView.ViewHolder?) {
    }

    open fun isItemDraggable(): Boolean {
        return isDragEnabled
    }

    fun isPositionDraggable(position: Int): Boolean {
        // Only data rows move: not the header, the footer or the load-more row.
        val adapter = adapter ?: return false
        // Subtracting the header count turns an adapter position into a data index. With one
        // header and three items, positions 1 to 3 pass, while positions 0 and 4 fail.
        return position - adapter.headerLayoutCount in adapter.data.indices
    }

    fun getMovementFlags(holder: RecyclerView.ViewHolder?): Int {
        if (holder == null || !isPositionDraggable(holder.adapterPosition)) {
            return 0
        }
        val dragFlags = if (isItemDraggable()) dragDirection else 0
        val swipeFlags = if (isSwipeEnabled) ItemTouchHelper.START or ItemTouchHelper.END else 0
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags)
    }
}
