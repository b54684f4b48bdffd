package presentable

/**
 * Errores por los que el presentable no puede continuar.
 */
sealed class ErrorReason(private val reason: String) : PresentableReason
