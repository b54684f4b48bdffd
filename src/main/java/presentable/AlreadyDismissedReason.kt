package presentable

/** Se recibe un evento DISMISS sobre un presentable ya descartado. */
object AlreadyDismissedReason : DismissReason("Presentable is already dismissed.")
