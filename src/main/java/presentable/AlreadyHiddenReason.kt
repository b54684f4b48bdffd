package presentable

/** Se recibe un evento HIDE sobre un presentable ya ocultado. */
object AlreadyHiddenReason : HideReason("Presentable is already hidden.")
