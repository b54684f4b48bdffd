package presentable

/**
 * Interfaz que define el comportamiento de un elemento presentable dentro del SDK.
 * Esta interfaz representa cualquier tipo de mensaje que puede ser mostrado, ocultado o descartado.
 */
interface Presentable<T : BasePresentable<*>?> {
    /** Muestra el presentable. */
    fun show()

    /** Oculta el presentable. */
    fun hide()

    /**
     * Obtiene la presentación asociada al presentable.
     *
     * @return La presentación del tipo correspondiente.
     */
    fun getPresentation(): T

    /** Descarta el presentable. */
    fun dismiss()

    /**
     * Obtiene el estado de visibilidad actual del presentable.
     *
     * @return El estado de visibilidad ([VisibilityState.VISIBLE], [VisibilityState.HIDDEN], [VisibilityState.DETACHED]).
     */
    fun getState(): VisibilityState

    /**
     * Enum para representar los diferentes estados de visibilidad de un elemento presentable.
     */
    enum class VisibilityState {
        /** Estado que indica que el presentable está visible en la interfaz. */
        VISIBLE,

        /** Estado que indica que el presentable está oculto. */
        HIDDEN,

        /** Estado que indica que el presentable está desconectado de la interfaz y no está visible. */
        DETACHED
    }
}
