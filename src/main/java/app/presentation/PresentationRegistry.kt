/*
 * A single registry keeps presentables by uuid through weak references, so being listed here never
 * keeps a presentable alive. Adding one whose uuid is already present replaces the old entry, and
 * reading alivePresentations first drops entries that have been collected.
 */
package app.presentation

import java.lang.ref.WeakReference
import presentable.BasePresentable

class PresentationRegistry private constructor() {

    private val presentations = mutableMapOf<String, WeakReference<BasePresentable<*>>>()

    // Drops entries whose presentation has been garbage-collected before listing the rest
    val alivePresentations: List<BasePresentable<*>>
        get() {
            // filter builds a new map, so removing from presentations inside forEach does not
            // change the map being iterated.
            presentations
                .filter { it.value.get() == null }
                .forEach { destroyedEntry ->
                    presentations.remove(destroyedEntry.key)
                }
            // A reference can still clear after the prune, and mapNotNull skips it.
            return presentations.values.mapNotNull {
                it.get()
            }
        }

    fun removePresentation(presentation: BasePresentable<*>) {
        presentations.remove(presentation.uuid)
    }

    fun addPresentation(presentation: BasePresentable<*>) {
        presentations[presentation.uuid] = WeakReference(presentation)
    }

    companion object {
        private val sharedInstance: PresentationRegistry by kotlin.lazy { PresentationRegistry() }

        fun getInstance() = sharedInstance
    }
}
