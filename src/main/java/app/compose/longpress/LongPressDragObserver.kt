/*
 * Declares six callbacks with no default bodies, so every observer must implement all of them;
 * positions and movements arrive as Compose Offset values.
 */
package app.compose.longpress

import androidx.compose.ui.geometry.Offset

/**
 * Receives the pointer and drag events of the long-press drag detectors.
 */
interface LongPressDragObserver {
    fun onDown(offset: Offset)
    fun onUp()
    fun onDragStart(offset: Offset)
    fun onDragMove(dragAmount: Offset)
    fun onDragCancel()
    fun onDragEnd()
}
