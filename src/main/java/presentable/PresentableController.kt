package presentable

import controller.ControllerEventListener
import controller.EventHandler
import controller.PresentableSettings

/**
 * Clase que permite al usuario controlar un `Presentation`.
 */
class PresentableController(
    settings: PresentableSettings,
    val eventListener: ControllerEventListener
) : BasePresentable<PresentableController>(eventListener) {

    /** Settings personalizado por el usuario para controlar el comportamiento del presentable. */
    val settings: PresentableSettings

    /** Handler asignado por el SDK para que notifique eventos. */
    lateinit var eventHandler: EventHandler

    /**
     * The constructor argument is stored in the read-only property here, while eventHandler stays
     * unset until assigned and throws if read earlier.
     */
    init {
        this.settings = settings
    }
}
