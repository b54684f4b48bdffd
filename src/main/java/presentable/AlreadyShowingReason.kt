package presentable

/** Error cuando el presentable ya se está mostrando. */
object AlreadyShowingReason : ErrorReason("Presentable is already being shown.")
