package presentable

/**
 * Interfaz que define un mecanismo para decidir si un `Presentable` puede ser descartado.
 * Proporciona un método para determinar si un presentable cumple con las condiciones necesarias para ser removido.
 */
interface DismissFilter {
    /**
     * Comprueba si el presentable puede ser descartado.
     *
     * @return `true` si el presentable puede ser eliminado, `false` en caso contrario.
     */
    fun canDismiss(presentable: Presentable<*>?): Boolean
}
