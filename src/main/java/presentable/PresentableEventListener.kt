package presentable

/**
 * Interfaz que define los eventos que puede manejar un elemento presentable dentro del SDK.
 * Esta interfaz es implementada por componentes que deben responder a eventos de muestra, ocultación, descarte y error.
 */
interface PresentableEventListener<T : BasePresentable<T>?> {
    /** Se llama cuando un presentable ha sido mostrado al usuario. */
    fun onShow(presentable: Presentable<T?>)

    /** Se llama cuando un presentable ha sido ocultado, pero aún puede ser visualizado más tarde. */
    fun onHide(presentable: Presentable<T?>)

    /** Se llama cuando un presentable ha sido descartado y no puede ser mostrado nuevamente. */
    fun onDismiss(presentable: Presentable<T?>)

    /** Se llama si un presentable no pudo ser mostrado y permite registrar el error. */
    fun onError(presentable: Presentable<T?>, reason: PresentableReason)
}
