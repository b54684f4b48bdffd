package push.error

/**
 * Exception wrapping an [IllegalAccessException].
 */
class PushAccessException(cause: IllegalAccessException) : Exception(cause)
