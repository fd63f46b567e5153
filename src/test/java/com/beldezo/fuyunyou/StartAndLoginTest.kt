/*
 * Drives the splash and login screens against a scripted backend and checks what ends up in
 * TokenStore and which screen opens. Routes map request paths to canned answers. Each test starts
 * from an empty store, with the driver lookup and SMS-code routes in place. waitUntil is used for
 * results that arrive from requests, and idleFor moves the main looper's clock for timed steps
 * such as the splash delay and the resend countdown.
 */
package com.beldezo.fuyunyou

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.device.DeviceInfo
import app.push.PushDeviceInfo
import app.store.session.TokenStore
import com.beldezo.fuyunyou.TestBackend.ok
import com.beldezo.fuyunyou.page.SplashActivity
import com.beldezo.fuyunyou.page.login.LoginActivity
import com.beldezo.fuyunyou.page.main.TaskListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndLoginTest {

    /**
     * Successful sign-in answer shared by two tests; its user id u1 is the one the driver lookup
     * route below answers for.
     */
    private val signedIn = ok("""{"result":1,"token":"t1","user":{"id":"u1","mobile":"13800000001"}}""")

    @Before
    fun setUp() {
        TestBackend.reset()
        TokenStore.clearPrefs()
        // Routes are keyed without a leading slash, while recorded request paths carry one, as the
        // later asserts show.
        TestBackend.routes["api/driver/detail/u1"] = ok("""{"detail":{"driver":{"id":"d1","name":"张三"}}}""")
        TestBackend.routes["api/user/signin/smscode/mobile/13800000001"] = ok("\"sent\"")
    }

    @Test
    fun noSavedTokenOpensTheLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Checked right after setup with no clock advanced: without a token, login opens at once.
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        // The Application registered push, which kept the device id.
        assertNotNull(PushDeviceInfo.deviceId)
    }

    @Test
    fun savedTokenRestoresTheSessionAndOpensTheListAfterOneSecond() {
        // A saved token and user make the splash sign in again by token instead of opening login.
        TokenStore.token = "old"
        TokenStore.userJson = """{"id":"u1","mobile":"13800000001"}"""
        TestBackend.routes["api/user/signin/common"] = signedIn
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Both the new token and the looked-up driver id are stored before any screen opens.
        waitUntil { TokenStore.token == "t1" && TokenStore.driverId == "d1" }
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // The list opens only once a full second has passed on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(TaskListActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertEquals("张三", TokenStore.driverName)
        // A saved token rides on the request with the device's User-Agent.
        val refresh = TestBackend.requests.first { it.path == "/api/user/signin/common" }
        assertEquals("""{"token":"old"}""", refresh.body.readUtf8())
        assertEquals("Bearer old", refresh.getHeader("Authorization"))
        assertEquals(DeviceInfo.getUserAgent(), refresh.getHeader("User-Agent"))

        // Answers slower than the splash's second are waited for, so they are saved.
        TokenStore.driverId = ""
        TestBackend.routes["api/user/signin/common"] = ok("""{"result":1,"token":"t2"}""")
        // Marked slow, the token sign-in and the driver lookup both finish after the splash's
        // second is over.
        TestBackend.slowRoutes += listOf("api/user/signin/common", "api/driver/detail")
        val slow = Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Once the second has passed, nothing opens while the slow answers are still outstanding.
        assertNull(shadowOf(slow.get()).peekNextStartedActivity())
        waitUntil { shadowOf(slow.get()).peekNextStartedActivity() != null }
        // Destroying the splash after it has moved on must not lose the values checked next.
        slow.destroy()
        assertEquals("t2", TokenStore.token)
        assertEquals("d1", TokenStore.driverId)
    }

    @Test
    fun signInWithTheSentCodeSavesTheSessionAndOpensTheList() {
        TestBackend.routes["api/user/signin/common"] = signedIn
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val getCode = login.findViewById<TextView>(R.id.tv_get_verify)
        val code = login.findViewById<EditText>(R.id.et_verify)
        val loginButton = login.findViewById<Button>(R.id.btn_login)
        // Ten digits keep the get-code button disabled; the eleven digits set next enable it.
        login.findViewById<EditText>(R.id.et_phone).setText("1380000000")
        assertFalse(getCode.isEnabled)
        login.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        getCode.performClick()
        // The code field becomes enabled once the SMS request has been answered.
        waitUntil { code.isEnabled }
        // Sending starts a 60-second countdown, shown on the now disabled button.
        assertEquals("60秒后可重新发送", getCode.text.toString())
        assertFalse(getCode.isEnabled)
        // Without a saved token no Authorization is sent.
        assertNull(TestBackend.requests.single { "smscode" in it.path!! }.getHeader("Authorization"))
        // 61 seconds on the clock end the countdown and restore the button's label and its enabled
        // state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", getCode.text.toString())
        assertTrue(getCode.isEnabled)

        // Login stays disabled until a code is typed.
        assertFalse(loginButton.isEnabled)
        code.setText("1234")
        loginButton.performClick()
        // Waits for both the next screen and the saved user, which may arrive in either order.
        waitUntil { shadowOf(login).peekNextStartedActivity() != null && TokenStore.userJson.isNotEmpty() }
        assertEquals(TaskListActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // The sign-in body carries the phone number and the typed code, and no token.
        assertEquals("""{"mobile":"13800000001","otpCode":"1234"}""", TestBackend.requests.single { it.path == "/api/user/signin/common" }.body.readUtf8())
        assertEquals("t1", TokenStore.token)
        // The driver id and name come from the lookup that follows sign-in.
        assertEquals("d1", TokenStore.driverId)
        assertEquals("张三", TokenStore.driverName)
    }

    @Test
    fun codeMismatchShowsItsMessageAndSavesNothing() {
        // A successful answer whose result differs from the signed-in answer's, which the screen
        // treats as a refusal.
        TestBackend.routes["api/user/signin/common"] = ok("""{"result":3}""")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_phone).setText("13800000001")
        login.findViewById<TextView>(R.id.tv_get_verify).performClick()
        waitUntil { login.findViewById<EditText>(R.id.et_verify).isEnabled }
        login.findViewById<EditText>(R.id.et_verify).setText("0000")
        login.findViewById<Button>(R.id.btn_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码不匹配" }
        // On refusal nothing is stored and no screen opens.
        assertEquals("", TokenStore.token)
        assertNull(shadowOf(login).nextStartedActivity)
    }
}
