/*
 * Keeps its own stack of activity controllers in place of the app's back stack. open pauses the
 * top screen, destroying it if it is finishing, and pushes a new one. settle moves the clock
 * forward and carries out the starts and finishes the app asked for. Each round of the loop in
 * start prints the top screen and then applies one input line. shown limits both printing and view
 * lookup to views that are actually visible.
 */
package com.beldezo.fuyunyou

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.sdk.android.push.MessageReceiver
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowView
import java.time.Duration

/**
 * The start (see README.md), not a test: runs the app in Robolectric the way a device would. It
 * launches the manifest's launcher activity with the real Application, lets the main looper run and
 * prints the screen it reached with its visible texts. Each line then read from standard input is a
 * touch on that screen: "<view id>" taps the view ("<view id>#2" the third view with that id, as in
 * list rows), "<view id> <text>" types into it, "swipe up" or "swipe down" draws a finger across it,
 * "launch" taps the app's icon again (its saved data stays), "push <title>" delivers a notification
 * to the app's push receiver, an empty line only waits. The app's own log lines (tag "xxx") are
 * printed too.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Bottom to top; the last entry is the screen that is printed and receives input.
     */
    private val screens = ArrayDeque<ActivityController<out Activity>>()
    /**
     * Count of tagged log lines already printed, so each round prints only the new ones.
     */
    private var logsShown = 0

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Frames are drawn and view animations run, as on a device (the pull-to-refresh spinner needs both).
        ShadowView.setUseRealDrawTraversals(true)
        ShadowView.setUseRealViewAnimations(true)
        // The intent a launcher would send, kept so that "launch" can reopen the app.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        open(launch)
        while (true) {
            val screen = settle()
            println("== ${screen.javaClass.simpleName}")
            shown(screen.window.decorView).filterIsInstance<TextView>().filter { it.text.isNotEmpty() }
                .forEach { println("   ${it.text}") }
            ShadowToast.getTextOfLatestToast()?.let { println("   (toast) $it") }
            // Reset so that a toast is printed once and not again on every later round.
            ShadowToast.reset()
            ShadowLog.getLogsForTag("xxx").drop(logsShown).forEach { println("   (log) ${it.msg}") }
            logsShown = ShadowLog.getLogsForTag("xxx").size
            // Splits on the first space only, so typed text may contain spaces; the end of input
            // ends the run.
            val (id, text) = (readLine() ?: return).trim().split(" ", limit = 2).let { it[0] to it.getOrNull(1) }
            if (id == "launch") {
                // CLEAR_TASK makes open drop every screen before starting afresh, while stored
                // data is left alone.
                open(Intent(launch).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                continue
            }
            if (id == "push") {
                // Delivered through the push receiver's action and addressed to this package only,
                // with the title in the extras.
                app.sendBroadcast(Intent(MessageReceiver.ACTION).setPackage(app.packageName).putExtra("title", text))
                continue
            }
            if (id == "swipe") {
                // Any text other than "down" swipes up.
                swipe(screen, if (text == "down") 1 else -1)
                continue
            }
            // An empty line only lets settle run another three seconds.
            if (id.isEmpty()) continue
            // The index counts only visible views, in depth-first order, and is 0 when no "#" is
            // given.
            val (name, index) = id.split("#").let { it[0] to (it.getOrNull(1)?.toInt() ?: 0) }
            // An unknown name gives id 0, which matches no view, so the line is reported as
            // missing.
            val resId = screen.resources.getIdentifier(name, "id", app.packageName)
            val view = shown(screen.window.decorView).filter { it.id == resId }.getOrNull(index)
            // A tap climbs from the view to its nearest ancestor that has a click listener, so
            // tapping a label inside a clickable row clicks the row. Typing needs the view to be a
            // TextView.
            if (view == null) println("   (no view $id on this screen)")
            else if (text != null) (view as TextView).text = text
            else generateSequence(view) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() }?.performClick()
        }
    }

    /** A finger drawn down (1) or up (-1) across the middle of the screen. */
    private fun swipe(screen: Activity, direction: Int) {
        val root = screen.window.decorView
        val x = root.width / 2f
        // Worked example: with height 800 and direction 1, the finger starts at y=200, moves 40 px
        // per step to 600 and lifts there; direction -1 runs from 600 to 200.
        val y = root.height / 2f - direction * root.height / 4f
        // Event times rise by 10 ms per move, ending at 110 ms, so the gesture has a duration.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        for (step in 1..10) {
            screen.dispatchTouchEvent(MotionEvent.obtain(0, step * 10L, MotionEvent.ACTION_MOVE, x, y + direction * step * root.height / 20f, 0))
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 110, MotionEvent.ACTION_UP, x, y + direction * root.height / 2f, 0))
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent) {
        // A finishing top screen is destroyed and dropped; otherwise it is only paused and
        // stopped, so that it can be resumed later.
        screens.lastOrNull()?.let { if (it.get().isFinishing) screens.removeLast().pause().stop().destroy() else it.pause().stop() }
        // Clears the stack for a new task, after the top screen has been handled.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) screens.clear()
        // The class is loaded from the intent's component name, and setup takes the activity all
        // the way to visible.
        screens.addLast(Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup())
    }

    /** Lets three seconds of the app's clock pass, following the screens it opens and closes. */
    private fun settle(): Activity {
        // 30 rounds of 100 ms give three seconds of app clock; the short real sleep lets work on
        // other threads finish.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
            val top = screens.last().get()
            // Only one started activity is taken per round, so a chain of starts spans several
            // rounds.
            shadowOf(top).nextStartedActivity?.let { open(it) }
            // The identity check skips a screen that open has already replaced; the screen below
            // is restarted and brought back to the front.
            if (top.isFinishing && screens.size > 1 && screens.last().get() === top) {
                screens.removeLast().pause().stop().destroy()
                screens.last().restart().resume()
            }
        }
        return screens.last().get()
    }

    private fun shown(view: View): List<View> = when {
        !view.isShown -> emptyList()
        // A hidden group is skipped together with all its children; a shown group lists itself
        // before its children.
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> listOf(view)
    }
}
