package presentable

/**
 * Interfaz que define los eventos que puede manejar un elemento presentable dentro del SDK.
 */
interface PresentableCallback {
    /** Se llama cuando un presentable ha sido mostrado al usuario. */
    fun onPresented(presentable: Presentable<*>?)

    /** Se llama cuando un presentable ha sido ocultado, pero aún puede ser visualizado más tarde. */
    fun onHidden(presentable: Presentable<*>?)

    /** Se llama cuando un presentable ha sido descartado y no puede ser mostrado nuevamente. */
    fun onDismissed(presentable: Presentable<*>?)
}
