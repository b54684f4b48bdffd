/*
 * Stand-in for Compose's pointer-input host (the UI node that runs a Modifier.pointerInput block), which cannot run
 * here without a window. It is a PointerInputScope whose events the caller feeds with dispatch: each event goes
 * through the Initial, Main and Final passes to the handlers awaiting them, and withTimeout ends with Compose's
 * PointerEventTimeoutCancellationException once an event, or advanceTo, passes its deadline. Time is the events'
 * uptime.
 */
package composehost

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.ViewConfiguration
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class PointerInputHost(
    override val size: IntSize = IntSize(1000, 1000),
    override val density: Float = 1f,
    override val fontScale: Float = 1f,
    override val viewConfiguration: ViewConfiguration = object : ViewConfiguration {
        override val longPressTimeoutMillis = 500L
        override val doubleTapTimeoutMillis = 300L
        override val doubleTapMinTimeMillis = 40L
        override val touchSlop = 18f
    }
) : PointerInputScope {

    private class Waiter(val handler: Handler, val pass: PointerEventPass, val continuation: Continuation<PointerEvent>)

    private val waiters = mutableListOf<Waiter>()
    private val passes = PointerEventPass.values()
    private var eventCount = 0
    private var event = PointerEvent(emptyList())
    private var now = 0L
    private var previous: PointerInputChange? = null

    /** Feeds one pointer (id 0) at this time and position, pressed or released. */
    fun dispatch(uptimeMillis: Long, position: Offset, pressed: Boolean) {
        val last = previous
        val change = PointerInputChange(PointerId(0), uptimeMillis, position, pressed, last?.uptimeMillis ?: uptimeMillis,
            last?.position ?: position, last?.pressed ?: false, isInitiallyConsumed = false)
        previous = change
        advanceTo(uptimeMillis)
        event = PointerEvent(listOf(change))
        eventCount++
        for (passIndex in passes.indices) {
            while (true) {
                val ready = waiters.filter { it.pass.ordinal == passIndex && it.handler.delivered < eventCount * 3 + passIndex }
                if (ready.isEmpty()) break
                waiters.removeAll(ready)
                ready.forEach {
                    it.handler.delivered = eventCount * 3 + passIndex
                    it.continuation.resume(event)
                }
            }
        }
    }

    /** Moves time on: handlers whose timeout passed get PointerEventTimeoutCancellationException. */
    fun advanceTo(uptimeMillis: Long) {
        now = uptimeMillis
        while (true) {
            val expired = waiters.filter { it.handler.deadlines.isNotEmpty() && it.handler.deadlines.last() < now }
            if (expired.isEmpty()) return
            waiters.removeAll(expired)
            expired.forEach {
                val deadline = it.handler.deadlines.removeAt(it.handler.deadlines.size - 1)
                it.continuation.resumeWithException(PointerEventTimeoutCancellationException(deadline))
            }
        }
    }

    private inner class Handler : AwaitPointerEventScope {
        var delivered = eventCount * 3 + passes.size - 1
        val deadlines = mutableListOf<Long>()

        override val size get() = this@PointerInputHost.size
        override val density get() = this@PointerInputHost.density
        override val fontScale get() = this@PointerInputHost.fontScale
        override val viewConfiguration get() = this@PointerInputHost.viewConfiguration
        override val currentEvent get() = event

        override suspend fun awaitPointerEvent(pass: PointerEventPass): PointerEvent =
            suspendCoroutine { waiters.add(Waiter(this, pass, it)) }

        /**
         * The deadline fires only once dispatch or advanceTo moves time strictly past it, and only
         * a handler's innermost pending deadline is checked; Compose's withTimeout starts a timer
         * of its own for each call.
         */
        override suspend fun <T> withTimeout(timeMillis: Long, block: suspend AwaitPointerEventScope.() -> T): T {
            deadlines.add(now + timeMillis)
            val size = deadlines.size
            try {
                return block()
            } finally {
                if (deadlines.size == size) deadlines.removeAt(size - 1)
            }
        }

        override suspend fun <T> withTimeoutOrNull(timeMillis: Long, block: suspend AwaitPointerEventScope.() -> T): T? =
            try {
                withTimeout(timeMillis, block)
            } catch (e: PointerEventTimeoutCancellationException) {
                null
            }
    }

    // The block runs with no Job or dispatcher, so cancelling the caller does not reach it;
    // Compose cancels the handler coroutine when its awaiting caller is cancelled.
    override suspend fun <R> awaitPointerEventScope(block: suspend AwaitPointerEventScope.() -> R): R =
        suspendCancellableCoroutine { outer ->
            block.createCoroutine(Handler(), Continuation(EmptyCoroutineContext) { outer.resumeWith(it) }).resume(Unit)
        }
}
