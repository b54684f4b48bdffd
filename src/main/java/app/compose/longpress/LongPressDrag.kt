/*
 * Adapts Compose pointer input into calls on a LongPressDragObserver. One path reports the first
 * pointer's press through onDown and its release through onUp. The other paths forward drag start,
 * move, end and cancel from Compose's drag detectors, either once touch slop is passed or only
 * after a long press. detectDownAndDragGesturesWithObserver runs the press tracker and the drag
 * detector as sibling coroutines on the same pointer input, so the observer gets both kinds of
 * callbacks for one gesture.
 */
package app.compose.longpress

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

public suspend fun PointerInputScope.awaitDownAndDrag(observer: LongPressDragObserver) {
    detectDownAndDragInternal(observer)
}

public suspend fun PointerInputScope.awaitPreDrag(observer: LongPressDragObserver) {
    detectPreDragGesturesWithObserver(observer)
}

/**
 * Suspends until both launched detectors finish, and cancelling the caller cancels both children
 * with it.
 */
public suspend fun PointerInputScope.detectDownAndDragGesturesWithObserver(observer: LongPressDragObserver) {
    coroutineScope {
        launch { awaitPreDrag(observer) }
        launch { awaitDownAndDrag(observer) }
    }
}

public suspend fun detectLongPressDrag(pointerInput: PointerInputScope, observer: LongPressDragObserver) {
    with(pointerInput) {
        // Drag callbacks start only after a long press, and onDragMove gets only the offset delta
        // because the pointer change argument is dropped.
        detectDragGesturesAfterLongPress(
            onDragCancel = observer::onDragCancel,
            onDragEnd = observer::onDragEnd,
            onDrag = { _, dragAmount -> observer.onDragMove(dragAmount) },
            onDragStart = { offset -> observer.onDragStart(offset) }
        )
    }
}

private suspend fun PointerInputScope.detectDownAndDragInternal(observer: LongPressDragObserver) {
    detectDragGestures(
        onDragStart = { offset -> observer.onDragStart(offset) },
        onDragCancel = observer::onDragCancel,
        onDragEnd = observer::onDragEnd,
        onDrag = { _, dragAmount -> observer.onDragMove(dragAmount) }
    )
}

// Reports the first down of each gesture and calls onUp once that pointer is no longer pressed.
private suspend fun PointerInputScope.detectPreDragGesturesWithObserver(observer: LongPressDragObserver) {
    awaitEachGesture {
        val down = awaitFirstDown()
        observer.onDown(down.position)
        while (true) {
            val event: PointerEvent = awaitPointerEvent()
            // onUp fires as soon as the first down pointer is released or missing from an event,
            // even while other pointers stay pressed.
            val hasDown = event.changes.any { it.id == down.id && it.pressed }
            if (!hasDown) {
                observer.onUp()
                break
            }
        }
    }
}
