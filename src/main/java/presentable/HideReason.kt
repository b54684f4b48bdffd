package presentable

/**
 * Razones por las que se puede ocultar un mensaje.
 */
sealed class HideReason(private val reason: String) : PresentableReason
