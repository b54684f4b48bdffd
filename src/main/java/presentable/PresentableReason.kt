package presentable

/** Por qué un presentable se descarta, se oculta o no puede mostrarse. */
sealed interface PresentableReason
