package presentable

/**
 * Se está mostrando un presentable, pero no hay ninguna Activity disponible a la que adjuntarse.
 */
object NoAttachableActivityReason : ErrorReason("No attachable activity available.")
