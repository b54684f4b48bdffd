package app.presentation

import h0.c2_2
import h0.k2_2
import h0.x0_2
import presentable.Presentable
import u.p0_2

class PresentationVisibility {

    /**
     * Starts DETACHED, matching the false initial visible flag.
     */
    private val mutableState: x0_2<Presentable.VisibilityState> =
        c2_2.g(Presentable.VisibilityState.DETACHED, null, 2, null)
    val state: k2_2<Presentable.VisibilityState> get() = mutableState
    private val visibleFlag = p0_2<Boolean>(false)
    val visible: p0_2<Boolean> get() = visibleFlag

    /**
     * DETACHED and HIDDEN both clear the flag, so visible separates only VISIBLE from the rest.
     */
    fun detach() {
        mutableState.value = Presentable.VisibilityState.DETACHED
        visibleFlag.e(false)
    }
    fun hide() {
        mutableState.value = Presentable.VisibilityState.HIDDEN
        visibleFlag.e(false)
    }
    fun show() {
        mutableState.value = Presentable.VisibilityState.VISIBLE
        visibleFlag.e(true)
    }
}
