package presentable

/**
 * Fábrica encargada de crear instancias de elementos presentables ([Presentable]) dentro del SDK.
 * Se usa para generar distintos tipos de presentables según el tipo de presentación y la utilidad proporcionada.
 */
interface PresentableFactory {

    /**
     * Crea un [Presentable] basado en la presentación y el proveedor de utilidades de presentación.
     *
     * @param presentation La presentación que se desea mostrar.
     * @param presentationUtilityProvider Un proveedor de utilidades para gestionar el ciclo de vida y los listeners.
     * @param <T> Tipo de presentación, debe extender de [BasePresentable].
     * @return Un [Presentable] que representa la presentación proporcionada.
     */
    fun <T : BasePresentable<T>?> createPresentable(
        presentation: T,
        presentationUtilityProvider: PresentationUtilityProvider
    ): Presentable<T>
}
