package presentable

/** Error por conflicto al presentar el presentable. */
object ConflictReason : ErrorReason("Conflict")
