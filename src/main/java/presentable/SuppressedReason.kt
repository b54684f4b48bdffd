package presentable

/** Error cuando el desarrollador de la app suprime el presentable. */
object SuppressedReason : ErrorReason("SuppressedByAppDeveloper")
