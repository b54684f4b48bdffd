/*
 * Recognizes a long press. The first event starts an 800 ms timer on the main looper, and when it
 * expires the gesture is activated. While the state is STATE_BEGAN, each event is checked for a
 * drag of more than 160 raw pixels in an allowed direction; such a drag clears the timer and
 * cancels the gesture. Lifting the finger without that drag fails it instead. The timer Handler,
 * start point and pointer count are shared by the touch path and the timeout.
 */
package app.gesture

import android.os.Handler
import android.os.Looper
import android.view.MotionEvent

class LongPressGestureHandler : GestureHandler<LongPressGestureHandler>() {
    private val longPressDuration = 800L
    private val movementThreshold = 160L
    private var startX = 0f
    private var startY = 0f
    private var handler: Handler? = null
    /**
     * Posted on the main looper by startLongPressTimer. When it runs, the gesture becomes active.
     */
    private val timeoutAction = Runnable { fireTimeout(this) }

    private var maxPointers = 0
    private var requiredPointers = 1
    /**
     * Mask of DIRECTION_* bits. Only a drag along a set bit counts, so the default RIGHT ignores a
     * dx of -300.
     */
    private var allowedDirections = DIRECTION_RIGHT.toInt()

    fun setAllowedDirections(allowedDirections: Int) {
        this.allowedDirections = allowedDirections
    }

    fun setRequiredPointers(requiredPointers: Int) {
        this.requiredPointers = requiredPointers
    }

    override fun onCancelled() {
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onEnabledChanged(enabled: Boolean) {
        super.onEnabledChanged(enabled)
        resetState()
    }

    private fun handleRelease(event: MotionEvent) {
        if (!cancelIfMoved(event)) {
            fail()
        }
    }

    override fun onTouchEvent(event: MotionEvent, sourceEvent: MotionEvent) {
        when(state) {
            // not started yet
            STATE_UNDETERMINED -> {
                startLongPressTimer(sourceEvent)
            }

            // tracking the started gesture
            STATE_BEGAN -> {
                cancelIfMoved(sourceEvent)
                // Raised after the movement check, so that check still sees the pointer count from
                // earlier events.
                if (sourceEvent.pointerCount > maxPointers) {
                    maxPointers = sourceEvent.pointerCount
                }
                if (sourceEvent.actionMasked == MotionEvent.ACTION_UP) {
                    handleRelease(sourceEvent)
                }
            }
            else -> {}
        }
    }

    override fun onOverrideReset() {
        super.onOverrideReset()
        // Setter values do not survive a reset and must be set again.
        requiredPointers = 1
        allowedDirections = DIRECTION_RIGHT.toInt()
    }

    override fun onOverrideFailed() {
        handler?.removeCallbacksAndMessages(null)
    }

    private fun startLongPressTimer(event: MotionEvent) {
        startX = event.rawX
        startY = event.rawY
        clearState()
        maxPointers = 1
        // Created once and reused. cancelIfMoved dereferences it, so a timer must have started
        // before any STATE_BEGAN event is handled.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        } else {
            handler!!.removeCallbacksAndMessages(null)
        }

        handler!!.postDelayed(timeoutAction, longPressDuration)
    }

    private fun fireTimeout(gesture: LongPressGestureHandler) {
        gesture.activate()
    }

    private fun cancelIfMoved(event: MotionEvent): Boolean {
        // Movement is only judged when maxPointers equals requiredPointers. With 2 and 1, any drag
        // is ignored.
        if (maxPointers != requiredPointers) {
            return false
        }

        val dx = event.rawX - startX
        val dy = event.rawY - startY

        // With allowedDirections 0x05 (RIGHT and UP), dx 200 or dy -170 counts as moved, but dx
        // -200 does not. The test is strict, so exactly 160 is not a drag.
        val moved: Boolean = if ((allowedDirections and DIRECTION_RIGHT.toInt()) != 0 && dx > movementThreshold) {
            true
        } else if ((allowedDirections and DIRECTION_LEFT.toInt()) != 0 && -dx > movementThreshold) {
            true
        } else if ((allowedDirections and DIRECTION_UP.toInt()) != 0 && -dy > movementThreshold) {
            true
        } else {
            (allowedDirections and DIRECTION_DOWN.toInt()) != 0 && dy > movementThreshold
        }

        if (!moved) {
            return false
        }

        // The timer is cleared before cancel, so a later timeout cannot activate an already
        // cancelled gesture.
        handler!!.removeCallbacksAndMessages(null)
        cancel()
        return true
    }

    companion object {
        /**
         * Single-bit flags that can be combined with or, e.g. 0x03 for both horizontal directions.
         */
        private const val DIRECTION_RIGHT: Byte = 0x01
        private const val DIRECTION_LEFT: Byte = 0x02
        private const val DIRECTION_UP: Byte = 0x04
        private const val DIRECTION_DOWN: Byte = 0x08
    }
}
