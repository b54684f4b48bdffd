package presentable

import session2.InputModel
import session2.OutputModel
import session2.Result

/**
 * Clase que representa la presentación de un mensaje de tipo `SESSION2`.
 * Extiende de [BasePresentable].
 * Contiene un resultado que indica si se mostro y motivos por si no se muestra.
 */
class PresentableSession2 protected constructor() : BasePresentable<PresentableSession2?>(null) {

    /** Modelo de entrada donde se puede obtener parametros que se usaron para la muestra del mensaje. */
    val inputModel: InputModel? = null

    /** Modelo de salida donde se puede obtener informacion procesada para el host app. */
    lateinit var outputModel: OutputModel

    /** Obtiene resultado de la muestra, este puede ser exito o error. */
    val result: Result?
        get() = null
}
