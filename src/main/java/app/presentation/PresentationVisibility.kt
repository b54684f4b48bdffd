/*
 * Holds one presentation's visibility both as a Compose state value and as a boolean transition
 * target for animation, starting DETACHED and not visible. Each method sets both values together,
 * and only show sets the target to true.
 */
package app.presentation

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import presentable.Presentable

class PresentationVisibility {

    private val mutableState: MutableState<Presentable.VisibilityState> =
        mutableStateOf(Presentable.VisibilityState.DETACHED)
    val state: State<Presentable.VisibilityState> get() = mutableState
    private val visibleFlag = MutableTransitionState<Boolean>(false)
    val visible: MutableTransitionState<Boolean> get() = visibleFlag

    fun detach() {
        mutableState.value = Presentable.VisibilityState.DETACHED
        // Setting targetState changes only the goal; the transition's current state follows as its
        // animation runs.
        visibleFlag.targetState = false
    }
    fun hide() {
        mutableState.value = Presentable.VisibilityState.HIDDEN
        visibleFlag.targetState = false
    }
    fun show() {
        mutableState.value = Presentable.VisibilityState.VISIBLE
        visibleFlag.targetState = true
    }
}
