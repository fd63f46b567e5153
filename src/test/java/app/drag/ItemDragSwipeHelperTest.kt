/*
 * Checks ItemDragSwipeHelper against a laid-out list whose adapter has one header and two items.
 * It covers which adapter positions may be dragged and which movement flags are reported as drag
 * and swipe are switched on and off.
 */
package app.drag

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.Callback.makeMovementFlags
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ItemDragSwipeHelperTest {

    @Test
    fun flagsAndDraggablePositionsFollowTheSettings() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, mutableListOf("a", "b")) {
            override fun convert(holder: BaseViewHolder, item: String) {}
        }
        // The header shifts the items by one: position 0 is the header, 1 and 2 are items, and 3
        // lies past them.
        adapter.setHeaderView(TextView(context))
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // Measuring and laying out at 480x800 creates the view holders, so
            // findViewHolderForAdapterPosition can find them.
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 800)
        }
        val header = list.findViewHolderForAdapterPosition(0)
        val item = list.findViewHolderForAdapterPosition(2)
        val helper = ItemDragSwipeHelper().apply {
            this.adapter = adapter
            dragDirection = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        }

        assertEquals(listOf(false, true, true, false), (0..3).map { helper.isPositionDraggable(it) })
        // With both switches off, an item reports no flags.
        assertEquals(0, helper.getMovementFlags(item))
        helper.isDragEnabled = true
        assertEquals(makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0), helper.getMovementFlags(item))
        helper.isDragEnabled = false
        helper.isSwipeEnabled = true
        // Swipe reports START or END, although only dragDirection was set.
        assertEquals(makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END), helper.getMovementFlags(item))
        // The header reports no flags even with swipe on.
        assertEquals(0, helper.getMovementFlags(header))
        // Select and clear run only to show they complete on an item without throwing.
        helper.onItemSelected(item)
        helper.onItemClear(item)
    }
}
