package presentable

/**
 * Razón por la que se descarta el presentable.
 * No hay ninguna activity de la que desadjuntarse.
 */
object NoActivityToDetachReason : DismissReason("No activity available to detach from.")
