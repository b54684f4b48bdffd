/*
 * Tests the lifecycle provider's listener delivery, the presentation registry and the visibility
 * states, under Robolectric with shared singleton providers.
 */
package app.presentation

import android.app.Activity
import controller.ControllerEventListener
import controller.PresentableSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import presentable.Presentable
import presentable.PresentableController
import presentable.PresentableReason

@RunWith(RobolectricTestRunner::class)
class PresentationTest {

    @Test
    fun lifecycleEventsReachEachListenerOnce() {
        val provider = AppLifecycleProvider.getInstance()
        val events = mutableListOf<String>()
        val listener = object : AppLifecycleProvider.AppLifecycleListener {
            override fun onActivityDestroyed(activity: Activity) { events += "destroyed" }
            override fun onActivityResumed(activity: Activity) { events += "resumed" }
        }
        // a listener may remove itself while an event is delivered
        val once = object : AppLifecycleProvider.AppLifecycleListener {
            override fun onActivityDestroyed(activity: Activity) { events += "once destroyed" }
            override fun onActivityResumed(activity: Activity) { events += "once"; provider.removeListener(this) }
        }
        provider.addListener(once)
        provider.addListener(listener)
        // Adding the same listener again does not make it hear events twice.
        provider.addListener(listener)
        provider.register(RuntimeEnvironment.getApplication())
        // A second register with the same application does not double delivery either.
        provider.register(RuntimeEnvironment.getApplication())
        // setup resumes the activity once and resume() resumes it again, so the plain listener
        // hears two resumes. The self-removing listener hears only the first and no destroy.
        Robolectric.buildActivity(Activity::class.java).setup().pause().resume().destroy()
        // Removing the listener keeps it out of the shared provider afterward.
        provider.removeListener(listener)
        assertEquals(listOf("once", "resumed", "resumed", "destroyed"), events)
    }

    /**
     * The controllers need a listener; this one ignores every event.
     */
    private val noEvents = object : ControllerEventListener {
        override fun onShow(presentable: Presentable<PresentableController?>) {}
        override fun onHide(presentable: Presentable<PresentableController?>) {}
        override fun onDismiss(presentable: Presentable<PresentableController?>) {}
        override fun onError(presentable: Presentable<PresentableController?>, reason: PresentableReason) {}
    }

    @Test
    fun registryAndVisibility() {
        val registry = PresentationRegistry.getInstance()
        val first = PresentableController(PresentableSettings(), noEvents)
        val second = PresentableController(PresentableSettings(), noEvents)
        registry.addPresentation(first)
        registry.addPresentation(second)
        // Adding first a second time does not duplicate it.
        registry.addPresentation(first)
        // The result is compared as a set, so the order of the two is not checked.
        assertEquals(setOf(first, second), registry.alivePresentations.toSet())
        registry.removePresentation(first)
        assertEquals(listOf(second), registry.alivePresentations)
        // Removes second so that neither controller stays in the shared registry.
        registry.removePresentation(second)

        val visibility = PresentationVisibility()
        // A new visibility starts DETACHED with a target that is not visible. Show and hide change
        // the state and the target together, and detach returns to DETACHED.
        assertEquals(Presentable.VisibilityState.DETACHED, visibility.state.value)
        assertFalse(visibility.visible.targetState)
        visibility.show()
        assertEquals(Presentable.VisibilityState.VISIBLE, visibility.state.value)
        assertTrue(visibility.visible.targetState)
        visibility.hide()
        assertEquals(Presentable.VisibilityState.HIDDEN, visibility.state.value)
        assertFalse(visibility.visible.targetState)
        visibility.detach()
        assertEquals(Presentable.VisibilityState.DETACHED, visibility.state.value)
    }
}
