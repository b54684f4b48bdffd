/*
 * Tests the long-press gesture handler with synthetic motion events on the main looper's clock. It
 * also tests the Compose long-press and drag detectors, fed through a PointerInputHost, with each
 * run recording the observer's calls as strings so a whole gesture is checked as one list.
 */
package app.gesture

import android.os.Looper
import android.view.MotionEvent
import androidx.compose.ui.geometry.Offset
import app.compose.longpress.LongPressDragObserver
import app.compose.longpress.detectDownAndDragGesturesWithObserver
import app.compose.longpress.detectLongPressDrag
import composehost.PointerInputHost
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GestureTest {
    /**
     * Down and event times stay 0 and there is one pointer; only the action and x change, with y 0
     * unless given.
     */
    private fun event(action: Int, x: Float, y: Float = 0f) = MotionEvent.obtain(0, 0, action, x, y, 0)

    /**
     * Moves the paused main looper's clock forward and runs whatever is due, such as the
     * long-press timeout.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun longPressHandlerOutcomes() {
        val handler = LongPressGestureHandler()
        handler.handle(event(MotionEvent.ACTION_DOWN, 100f))
        assertEquals(GestureHandler.STATE_BEGAN, handler.state)
        handler.handle(event(MotionEvent.ACTION_MOVE, 300f))
        // A 200 px move to the right before the timeout cancels the press.
        assertEquals(GestureHandler.STATE_CANCELLED, handler.state)

        // a move left is not allowed by default, so the release fails; a reset restores the defaults
        val left = LongPressGestureHandler()
        left.setAllowedDirections(0x02)
        left.isEnabled = false
        left.isEnabled = true
        left.handle(event(MotionEvent.ACTION_DOWN, 300f))
        left.handle(event(MotionEvent.ACTION_MOVE, 100f))
        left.handle(event(MotionEvent.ACTION_UP, 100f))
        // The move is not cancelled here; only the release ends it, as FAILED.
        assertEquals(GestureHandler.STATE_FAILED, left.state)

        val allowed = LongPressGestureHandler()
        allowed.setAllowedDirections(0x02)
        allowed.handle(event(MotionEvent.ACTION_DOWN, 300f))
        allowed.handle(event(MotionEvent.ACTION_MOVE, 100f))
        // Without the reset, the same setting makes the leftward move cancel the press, as a
        // rightward move does by default.
        assertEquals(GestureHandler.STATE_CANCELLED, allowed.state)

        // with two pointers required, a one-finger move does not count
        val twoFingers = LongPressGestureHandler()
        twoFingers.setRequiredPointers(2)
        twoFingers.handle(event(MotionEvent.ACTION_DOWN, 100f))
        twoFingers.handle(event(MotionEvent.ACTION_MOVE, 300f))
        assertEquals(GestureHandler.STATE_BEGAN, twoFingers.state)

        // holding still makes the long press active by the timeout, and the release leaves it so
        val held = LongPressGestureHandler()
        held.handle(event(MotionEvent.ACTION_DOWN, 100f))
        idle(799)
        assertEquals(GestureHandler.STATE_BEGAN, held.state)
        idle(1)
        // No change at 799 ms and ACTIVE one millisecond later put the timeout at 800 ms after the
        // down.
        assertEquals(GestureHandler.STATE_ACTIVE, held.state)
        held.handle(event(MotionEvent.ACTION_UP, 100f))
        assertEquals(GestureHandler.STATE_ACTIVE, held.state)
    }

    /**
     * Offsets are cut to whole numbers so that runs compare as plain string lists.
     */
    private class Recorder : LongPressDragObserver {
        val events = mutableListOf<String>()
        override fun onDown(offset: Offset) { events += "down(${offset.x.toInt()},${offset.y.toInt()})" }
        override fun onUp() { events += "up" }
        override fun onDragStart(offset: Offset) { events += "start(${offset.x.toInt()},${offset.y.toInt()})" }
        override fun onDragMove(dragAmount: Offset) { events += "move(${dragAmount.x.toInt()},${dragAmount.y.toInt()})" }
        override fun onDragCancel() { events += "cancel" }
        override fun onDragEnd() { events += "end" }
    }

    /**
     * Starts the detector undispatched so it is already waiting for input. It then sends each step
     * as (time, x, pressed) at y 10, yielding three times after each so the detector can react
     * before the next. Cancelling the job ends a detector that is still waiting.
     */
    private fun drive(detector: suspend (PointerInputHost, Recorder) -> Unit, vararg steps: Triple<Long, Float, Boolean>): List<String> {
        val host = PointerInputHost()
        val recorder = Recorder()
        runBlocking {
            val job = launch(start = CoroutineStart.UNDISPATCHED) { detector(host, recorder) }
            repeat(3) { yield() }
            for ((time, x, pressed) in steps) {
                host.dispatch(time, Offset(x, 10f), pressed)
                repeat(3) { yield() }
            }
            job.cancel()
        }
        return recorder.events
    }

    @Test
    fun composeLongPressDrag() {
        // The 600 ms event still holds the press in place, so the drag starts at (10,10). Going to
        // 30 reports its 20 px, and the release ends the drag.
        val longPress = drive({ host, observer -> detectLongPressDrag(host, observer) },
            Triple(0L, 10f, true), Triple(600L, 10f, true), Triple(700L, 30f, true), Triple(800L, 30f, false))
        assertEquals(listOf("start(10,10)", "move(20,0)", "end"), longPress)

        // leaving the pointer area before the long press, or releasing, gives no drag at all
        val early = drive({ host, observer -> detectLongPressDrag(host, observer) },
            Triple(0L, 10f, true), Triple(100L, 1200f, true), Triple(700L, 1220f, true), Triple(800L, 1220f, false),
            Triple(900L, 10f, true), Triple(1000L, 10f, false), Triple(1700L, 10f, false))
        // The first press leaves for x 1200. The second is released at 1000 ms, before any long
        // press, and the 1700 ms event is not pressed.
        assertEquals(emptyList<String>(), early)

        val downAndDrag = drive({ host, observer -> host.detectDownAndDragGesturesWithObserver(observer) },
            Triple(0L, 10f, true), Triple(100L, 50f, true), Triple(200L, 60f, true), Triple(300L, 60f, false))
        // The down is reported at once. The jump from 10 to 50 starts the drag at 50 but reports
        // only 22 of its 40 px, the next step reports its full 10, and then up comes before end.
        assertEquals(listOf("down(10,10)", "start(50,10)", "move(22,0)", "move(10,0)", "up", "end"), downAndDrag)
    }
}
