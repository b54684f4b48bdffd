package presentable

import java.util.UUID

/**
 * Clase base para representar cualquier objeto que pueda ser mostrado en la interfaz de usuario.
 * Contiene un identificador único ([uuid]) y un [PresentableEventListener] opcional.
 *
 * @property listener Listener que recibe eventos de visualización.
 */
sealed class BasePresentable<T : BasePresentable<T>?>(
    val listener: PresentableEventListener<T>?
) {
    /** Identificador único generado al crear el presentable. */
    val uuid: String = UUID.randomUUID().toString()
}
