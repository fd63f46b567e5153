/*
 * Covers the detail screen, which shows a passed task with its QR code and polls the task's
 * status, and the profile screen with its logout. Each test starts with an empty backend and an
 * empty store. The looper clock is moved forward to reach the poll interval and the timeout.
 */
package com.beldezo.fuyunyou

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.device.EventBus
import app.store.session.TokenStore
import app.store.session.UserHolder
import com.beldezo.fuyunyou.TestBackend.ok
import com.beldezo.fuyunyou.bean.Task
import com.beldezo.fuyunyou.bean.User
import com.beldezo.fuyunyou.page.login.LoginActivity
import com.beldezo.fuyunyou.page.mine.MineActivity
import com.beldezo.fuyunyou.page.task.TaskDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TaskDetailAndMineTest {
    /**
     * Status-check path for the task with id 7 that openDetail builds.
     */
    private val result = "api/task/refuel/result/7"

    @Before
    fun setUp() {
        TestBackend.reset()
        TokenStore.clearPrefs()
    }

    private fun openDetail(): TaskDetailActivity {
        // Arguments follow constructor order; the amount starts at 0, and the screen shows no
        // amount for it.
        val task = Task("7", "京A7", "2026-12-01", 20, "0#", 30.5f, 0f, 20, "城东站", "SN7")
        val intent = Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity::class.java).putExtra("key_task", task)
        return Robolectric.buildActivity(TaskDetailActivity::class.java, intent).setup().get()
    }

    private fun TaskDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun TaskDetailActivity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun detailShowsTheTaskAndItsQrCodeUntilTheStationCompletesIt() {
        // Without a task in the intent, the screen finishes itself at once.
        assertTrue(Robolectric.buildActivity(TaskDetailActivity::class.java).setup().get().isFinishing)
        var changed: Any? = null
        // Records what the screen posts when the task's state changes.
        EventBus.register(this, "EVENT_TASK_STATE_CHANGE") { changed = it }
        TestBackend.routes[result] = ok("""{"taskStatus":30,"totalAmount":88}""")
        val detail = openDetail()
        assertEquals(listOf("京A7", "12月01日, 2026", "柴0#", "30.5升", "", "城东站", "SN7"),
            listOf(R.id.tv_car, R.id.tv_date, R.id.tv_gas_type, R.id.tv_gas_liters, R.id.tv_gas_amount, R.id.tv_station, R.id.tv_id)
                .map { detail.text(it) })
        // The QR bitmap appears without any request being made; the first poll waits for the
        // clock.
        waitUntil { (detail.findViewById<ImageView>(R.id.iv_qr).drawable as? BitmapDrawable)?.bitmap?.width == 600 }
        assertTrue(TestBackend.requests.isEmpty())

        // Three seconds on the clock trigger the first status check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil { detail.visibility(R.id.iv_complete) == View.VISIBLE }
        assertEquals(View.VISIBLE, detail.visibility(R.id.tv_complete))
        // Completion hides the QR code and shows the amount from the answer, with no decimals for
        // 88.
        assertEquals(View.INVISIBLE, detail.visibility(R.id.iv_qr))
        assertEquals("￥88", detail.text(R.id.tv_gas_amount))
        // Task equality is by id, so this matches the posted task whatever its status or amount.
        assertEquals(Task(id = "7"), changed)
        // Unregistered so that later posts do not reach this listener.
        EventBus.unregister(this)
    }

    @Test
    fun tenMinutesStillAssignedShowsRefreshWhichPollsAgain() {
        // A task that stays at status 20 keeps the screen polling.
        TestBackend.routes[result] = ok("""{"taskStatus":20}""")
        val detail = openDetail()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofSeconds(3))
        waitUntil { TestBackend.requests.size == 1 }
        // Ten minutes on the clock reach the timeout; the three-second steps inside waitUntil let
        // pending polls and the timeout run.
        looper.idleFor(Duration.ofMinutes(10))
        waitUntil {
            looper.idleFor(Duration.ofSeconds(3))
            detail.visibility(R.id.tv_refresh) == View.VISIBLE
        }
        assertEquals(View.VISIBLE, detail.visibility(R.id.tv_timeout))
        assertEquals(View.INVISIBLE, detail.visibility(R.id.iv_qr))

        val polls = TestBackend.requests.size
        // Refresh brings the QR code back, hides itself and restarts polling, so a new request
        // follows three seconds later.
        detail.findViewById<View>(R.id.tv_refresh).performClick()
        assertEquals(View.VISIBLE, detail.visibility(R.id.iv_qr))
        assertEquals(View.GONE, detail.visibility(R.id.tv_refresh))
        looper.idleFor(Duration.ofSeconds(3))
        waitUntil { TestBackend.requests.size > polls }
    }

    @Test
    fun mineShowsTheDriverAndLogsOut() {
        // Seeds a signed-in session without going through login.
        TokenStore.token = "t1"
        TokenStore.driverName = "张三"
        UserHolder.currentUser = User("u1", "13800000001")
        val mine = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        assertEquals("张三", mine.findViewById<TextView>(R.id.tv_name).text.toString())
        // The 11-digit number is shown with its middle four digits masked.
        assertEquals("138****0001", mine.findViewById<TextView>(R.id.tv_phone).text.toString())
        assertEquals("福运油 1.0", mine.findViewById<TextView>(R.id.tv_version).text.toString())

        mine.findViewById<View>(R.id.btn_logout).performClick()
        assertEquals("", TokenStore.token)
        val login = shadowOf(mine).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Logout opens login as the only screen, clearing the stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, login.flags)

        val again = Robolectric.buildActivity(MineActivity::class.java).setup().get()
        // After logout the stored name is gone, and a fallback greeting is shown instead.
        assertEquals("你好", again.findViewById<TextView>(R.id.tv_name).text.toString())
        again.findViewById<View>(R.id.iv_back).performClick()
        // The back icon only finishes the screen.
        assertTrue(again.isFinishing)
    }
}
