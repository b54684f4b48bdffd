package presentable

/**
 * Interfaz que define los eventos que puede manejar un elemento presentable dentro del SDK.
 * Combina [PresentableCallback] y [DismissFilter] en un solo listener.
 */
interface PresentableListener : PresentableCallback, DismissFilter
