package presentable

import session.DismissResult
import session.SessionState

/**
 * Clase que representa la presentación de una sesión.
 * Extiende de [BasePresentable] y contiene el estado de la sesión y detalles sobre la descarta.
 */
class PresentableSession protected constructor() : BasePresentable<PresentableSession?>(null) {

    /** Estado actual de la sesión. */
    val sessionState: SessionState? = null

    /** Razón por la que se descartó el mensaje, si aplica. */
    val dismissReason: DismissResult?
        get() = null
}
