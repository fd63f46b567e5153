/*
 * Drives the task list screen against a backend scripted by path. Each test starts signed in as
 * driver d1 with a stored user. The tests check how pages are requested and when paging stops,
 * what a row shows for each task status, what a row click does depending on the checked status,
 * and how empty, failed, event-driven and push-driven reloads reach the adapter and the model.
 */
package com.beldezo.fuyunyou

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.device.EventBus
import app.store.session.TokenStore
import app.store.session.UserHolder
import com.alibaba.sdk.android.push.MessageReceiver
import com.beldezo.fuyunyou.TestBackend.task
import com.beldezo.fuyunyou.TestBackend.taskPage
import com.beldezo.fuyunyou.bean.Task
import com.beldezo.fuyunyou.bean.User
import com.beldezo.fuyunyou.page.main.TaskListActivity
import com.beldezo.fuyunyou.page.mine.MineActivity
import com.beldezo.fuyunyou.page.task.TaskDetailActivity
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TaskListTest {
    /**
     * The path ends with the driver id, the page index counted from 0 and the page size 5.
     */
    private val firstPage = "api/task/refuel/list/driver/d1/0/5"

    @Before
    fun setUp() {
        TestBackend.reset()
        TokenStore.clearPrefs()
        TokenStore.driverId = "d1"
        TokenStore.driverName = "张三"
        UserHolder.currentUser = User("u1", "13800000001")
    }

    private fun open() = Robolectric.buildActivity(TaskListActivity::class.java).setup().get()

    /**
     * Adapter positions are shifted by one for the header row, so row(0) is the first task.
     */
    private fun TaskListActivity.row(position: Int) =
        findViewById<RecyclerView>(R.id.rv_tasks).findViewHolderForAdapterPosition(position + 1) as BaseViewHolder

    private fun BaseViewHolder.text(id: Int) = getView<TextView>(id).text.toString()

    @Test
    fun listShowsTheFirstPageThenLoadsTheShortNextPageAndEnds() {
        // A full page of five means more may follow, so load-more stays on.
        TestBackend.routes[firstPage] = taskPage(*Array(5) { task("$it", 20, 128.5f) })
        // Two tasks, fewer than five, mark the last page.
        TestBackend.routes["api/task/refuel/list/driver/d1/1/5"] = taskPage(task("5", 30), task("6", 30))
        val list = open()
        waitUntil { list.presenter.taskAdapter.data.size == 5 }
        assertEquals("Hi,张三", list.tvName.text.toString())
        assertEquals("138****0001", list.tvPhone.text.toString())
        val row = list.row(0)
        assertEquals("京A0", row.text(R.id.task_vehicle_number_tv))
        assertEquals("12月01日, 2026", row.text(R.id.task_date_tv))
        assertEquals("汽92#", row.text(R.id.task_fuel_type_tv))
        assertEquals("30.5升", row.text(R.id.task_liters_tv))
        assertEquals("￥128.5", row.text(R.id.task_get_tv))
        // A task with status 20 gets the tint color on its station text.
        assertEquals(ContextCompat.getColor(list, R.color.tintColor), row.getView<TextView>(R.id.task_station_tv).currentTextColor)
        // Scrolling to the end shows the load-more row, which loads the next page.
        list.findViewById<RecyclerView>(R.id.rv_tasks).scrollToPosition(6)
        waitUntil { list.presenter.taskAdapter.data.size == 7 }
        // The short page sets load-more to End, so no third request is made, as the path check
        // next confirms.
        assertEquals(LoadMoreStatus.End, list.presenter.taskAdapter.loadMoreModule.loadMoreStatus)
        assertEquals(listOf("/$firstPage", "/api/task/refuel/list/driver/d1/1/5"), TestBackend.paths())
        // Tapping the header opens the profile screen.
        list.clHeader.performClick()
        assertEquals(MineActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun rowClickOpensAnAssignedTaskAndUpdatesAnotherInPlace() {
        TestBackend.routes[firstPage] = taskPage(task("1", 20), task("2", 20))
        // Task 1 is still at status 20 and opens the detail screen; task 2 reaches 30 and is
        // updated in place.
        TestBackend.routes["api/task/refuel/result/1"] = TestBackend.ok("""{"taskStatus":20}""")
        TestBackend.routes["api/task/refuel/result/2"] = TestBackend.ok("""{"taskStatus":30,"totalAmount":99}""")
        val list = open()
        waitUntil { list.presenter.taskAdapter.data.size == 2 }
        // Clicking a row first checks the task's status with the backend.
        list.row(1).itemView.performClick()
        // The task in the adapter is changed rather than replaced, and its row shows the new
        // amount.
        waitUntil { list.presenter.taskAdapter.data[1].taskStatus == 30 }
        assertEquals("￥99", list.row(1).text(R.id.task_get_tv))
        // A finished task opens no screen.
        assertNull(shadowOf(list).peekNextStartedActivity())

        list.row(0).itemView.performClick()
        waitUntil { shadowOf(list).peekNextStartedActivity() != null }
        val started = shadowOf(list).nextStartedActivity
        assertEquals(TaskDetailActivity::class.java.name, started.component!!.className)
        // The detail screen receives the clicked task under "key_task", which is where
        // TaskDetailInfo reads it.
        assertEquals("1", started.getParcelableExtra<Task>("key_task")!!.id)
    }

    @Test
    fun emptyPageShowsTheEmptyViewAndNoDriverIdMakesNoRequest() {
        TestBackend.routes[firstPage] = taskPage(task("1", 20))
        val list = open()
        waitUntil { list.presenter.taskAdapter.data.size == 1 }
        // A refresh that finds no tasks any more empties the list.
        TestBackend.routes[firstPage] = taskPage()
        // Reloads the first page, as a refresh would.
        list.presenter.loadTasks()
        // Waits on the adapter's count rather than the data, so the view has been updated before
        // the check.
        waitUntil { list.findViewById<RecyclerView>(R.id.rv_tasks).adapter!!.itemCount == 2 }
        assertTrue(list.presenter.taskAdapter.hasEmptyView())

        TestBackend.reset()
        TokenStore.driverId = ""
        // With an empty driver id, the screen sends no request and turns load-more off.
        val noDriver = open()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // A short real pause gives any stray request time to arrive before the check.
        Thread.sleep(200)
        assertTrue(TestBackend.requests.isEmpty())
        assertFalse(noDriver.presenter.taskAdapter.loadMoreModule.isEnableLoadMore)
    }

    @Test
    fun failedRequestOrErrorAnswerShowsItsMessageAndEndsTheRefresh() {
        val list = open()
        // No route is set for the first page, so the request fails with a 404 and the screen shows
        // that error text.
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("HTTP 404 Client Error", ShadowToast.getTextOfLatestToast())
        // A pull to refresh answered with an error code shows the answer's message and ends the spinner.
        TestBackend.routes[firstPage] = """{"code":500,"message":"服务器忙"}"""
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.ly_swipe_refresh)
        swipe.isRefreshing = true
        list.presenter.loadTasks()
        waitUntil { ShadowToast.getTextOfLatestToast() == "服务器忙" }
        // The spinner that was turned on by hand is turned off by the error path.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun stateChangeEventUpdatesTheRowAndExpiredOrCancelledTasksGetASticker() {
        // Status 20 shows no sticker; 40 and 50 each get a labelled sticker.
        TestBackend.routes[firstPage] = taskPage(task("1", 20), task("2", 40), task("3", 50))
        val list = open()
        waitUntil { list.presenter.taskAdapter.data.size == 3 }
        assertEquals(View.GONE, list.row(0).getView<View>(R.id.task_qrcode_sticker).visibility)
        assertEquals("过期", list.row(1).text(R.id.task_qrcode_sticker_tv))
        assertEquals(View.VISIBLE, list.row(2).getView<View>(R.id.task_qrcode_sticker).visibility)
        assertEquals("取消", list.row(2).text(R.id.task_qrcode_sticker_tv))
        // The station text of a task with status 40 uses themeLight instead of the tint color.
        assertEquals(ContextCompat.getColor(list, R.color.themeLight), list.row(1).getView<TextView>(R.id.task_station_tv).currentTextColor)

        // The event carries only id, status and amount; because Task equality is by id, the listed
        // task with that id is the one updated.
        EventBus.post("EVENT_TASK_STATE_CHANGE", Task(id = "1", taskStatus = 30, totalAmount = 50f))
        waitUntil { list.row(0).text(R.id.task_get_tv) == "￥50" }
        // The model's own list changes too, not only the adapter row.
        assertEquals(30, list.presenter.model.tasks[0].taskStatus)
    }

    @Test
    fun notificationMakesTheListLoadAgain() {
        TestBackend.routes[firstPage] = taskPage(task("1", 20))
        val list = open()
        waitUntil { list.presenter.taskAdapter.data.size == 1 }
        val before = TestBackend.requests.size
        // Sent through the push receiver's action; the receiver posts the notification event that
        // makes the list reload.
        list.sendBroadcast(Intent(MessageReceiver.ACTION).setPackage(list.packageName).putExtra("title", "新任务"))
        // Only requests made after the broadcast count.
        waitUntil { "/$firstPage" in TestBackend.paths().drop(before) }
    }
}
