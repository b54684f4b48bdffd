package presentable

/** Razones por las que se puede descartar un mensaje. */
sealed class DismissReason(private val reason: String) : PresentableReason
