package presentable

import android.app.Activity
import android.app.Application

/**
 * Interfaz que da acceso a la actividad actual y a la aplicación base.
 */
interface PresentationUtilityProvider {
    /**
     * Usado principalmente para mostrar el Presentable a través de la actividad actual.
     * @return Activity Instancia actual de una interfaz de usuario ya levantada.
     */
    val activity: Activity?

    /**
     * Usado principalmente para registrar ciclos de vida de vistas actuales y un contexto general.
     * @return Application Instancia que hace referencia a la aplicación levantada.
     */
    val application: Application?
}
