/*
 * Keeps one handler's state machine. Subclasses read events in onTouchEvent and move the state
 * only through the protected steps, each of which checks the current state and otherwise does
 * nothing. The open hooks run only when their step actually changes the state. Enabling or
 * disabling runs its hook only on a real change.
 */
package app.gesture

import android.view.MotionEvent

/**
 * A recognizer of one gesture from the touch events it is fed through handle. Its state is 0 while
 * the gesture has not started, 2 once it began and is tracked, 4 once it is recognized, and the
 * terminal 1 (failed) or 3 (cancelled), after which events are ignored until the state is reset.
 */
abstract class GestureHandler<T : GestureHandler<T>> {

    /**
     * Readable from outside, but set only by this class's steps.
     */
    var state: Int = STATE_UNDETERMINED
        private set

    /** Turning it on or off calls onEnabledChanged; while off, events are ignored. */
    var isEnabled: Boolean = true
        set(value) {
            if (field != value) {
                field = value
                onEnabledChanged(value)
            }
        }

    fun handle(event: MotionEvent, sourceEvent: MotionEvent = event) {
        // Events still reach an active handler; only the two terminal states or being disabled
        // stop them.
        if (isEnabled && state != STATE_FAILED && state != STATE_CANCELLED) {
            onTouchEvent(event, sourceEvent)
        }
    }

    /** The gesture began: from not started to tracked. */
    protected fun clearState() {
        if (state == STATE_UNDETERMINED) state = STATE_BEGAN
    }

    /** The gesture is recognized: from tracked to active. */
    protected fun activate() {
        if (state == STATE_BEGAN) state = STATE_ACTIVE
    }

    protected fun fail() {
        // An active gesture can neither fail nor be cancelled; only resetState takes it out of
        // state 4.
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN) {
            state = STATE_FAILED
            onOverrideFailed()
        }
    }

    protected fun cancel() {
        if (state == STATE_UNDETERMINED || state == STATE_BEGAN) {
            state = STATE_CANCELLED
            onCancelled()
        }
    }

    /** Back to not started; onOverrideReset restores the handler's defaults. */
    protected fun resetState() {
        // Unconditional, so it also clears the terminal states that make handle ignore events; the
        // hook runs even when the state was already 0.
        state = STATE_UNDETERMINED
        onOverrideReset()
    }

    protected open fun onOverrideReset() {}

    protected open fun onEnabledChanged(enabled: Boolean) {}

    protected open fun onOverrideFailed() {}

    protected open fun onCancelled() {}

    protected abstract fun onTouchEvent(event: MotionEvent, sourceEvent: MotionEvent)

    companion object {
        const val STATE_UNDETERMINED = 0
        const val STATE_FAILED = 1
        const val STATE_BEGAN = 2
        const val STATE_CANCELLED = 3
        const val STATE_ACTIVE = 4
    }
}
