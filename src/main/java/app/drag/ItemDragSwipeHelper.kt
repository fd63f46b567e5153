package app.drag

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.widget.ItemTouchHelper
import app.QuickAdapter
import app.drag.callback.ItemDragCallback

/**
 * Holds drag and swipe settings for one adapter. Drag, swipe and long-press drag all start
 * disabled, and no adapter or listener is attached until assigned.
 */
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
        TODO()
    }

    open fun onItemSelected(holder: RecyclerView.ViewHolder?) {
        TODO()
    }

    open fun isItemDraggable(): Boolean {
        TODO()
    }

    fun isPositionDraggable(position: Int): Boolean {
        TODO()
    }

    fun getMovementFlags(holder: RecyclerView.ViewHolder?): Int {
        TODO()
    }
}
