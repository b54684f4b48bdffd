package obvilix

import android.content.Context
import app.push2.RenderMode
import app.support.Preferences

/**
 * Gestiona las preferencias compartidas relacionadas con push.
 *
 * Proporciona acceso a través de su companion a propiedades como
 * el token, configuraciones de render y detalles del dispositivo.
 */
class PushPreferences : Preferences() {
    /**
     * Proporciona acceso tipado a las preferencias relacionadas con push.
     *
     * Permite obtener y establecer valores como el token del dispositivo,
     * ID de dispositivo, modo de renderizado, configuraciones de red, entre otros.
     */
    companion object {
        /** Clave para almacenar si el dispositivo está habilitado para recibir notificaciones push. */
        const val PREF_DEVICE_ENABLED = "com.oblazo.push.prefs.deviceEnabled"

        /** Clave para almacenar el JSON completo del dispositivo. */
        const val PREF_DEVICE_JSON = "com.oblazo.push.prefs.deviceJson"

        /** Clave para almacenar apps externas registradas. */
        const val PREF_EXTERNAL_APPS = "com.oblazo.push.prefs.externalApps"

        /** Clave para definir el modo de renderizado personalizado. */
        const val PREF_LAYOUT_CUSTOM = "com.oblazo.push.prefs.layoutCustom"

        /** Clave para habilitar el envío de eventos de red. */
        const val PREF_NETWORK_EVENTS_ENABLED = "com.oblazo.push.prefs.networkEventsEnabled"

        /** Clave para la red SSID registrada. */
        const val PREF_NETWORK_SSID = "com.oblazo.push.prefs.networkSSID"

        /** Clave para el intervalo de actualización de red (en minutos). */
        const val PREF_NETWORK_UPDATE_MINUTES = "com.oblazo.push.prefs.networkUpdateMinutes"

        /** Clave para almacenar el token FCM del dispositivo. */
        const val PREF_PUSH_TOKEN = "com.oblazo.push.prefs.pushToken"

        /** Clave para almacenar el timestamp del último PUT. */
        const val PREF_PUT_REQUEST_TIMESTAMP = "com.oblazo.push.prefs.putRequestTimestamp"

        /** Clave para el ID del emisor FCM. */
        const val PREF_SENDER_ID = "com.oblazo.push.prefs.senderId"

        /** Clave para habilitar el filtro por red WiFi. */
        const val PREF_WIFI_FILTER_ENABLED = "com.oblazo.push.prefs.wifiFilterEnabled"

        /**
         * Obtiene el App ID del dispositivo.
         * @param context Contexto de la aplicación.
         * @return App ID o null si no está definido.
         */
        fun getAppId(context: Context?): String? {
            return getProductName(context)
        }

        /**
         * Obtiene la versión de la aplicación.
         * @param context Contexto de la aplicación.
         * @return Versión del producto o null.
         */
        fun getAppVersion(context: Context?): String? {
            return getProductVersion(context)
        }

        /**
         * Obtiene el identificador guardado del dispositivo.
         * @param context Contexto de la aplicación.
         * @return Identificador o null.
         */
        fun getSavedDeviceId(context: Context?): String? {
            return getDeviceId(context)
        }


        /**
         * Verifica si la función WiFi Filter está habilitada.
         * @param context Contexto de la aplicación.
         * @return true si está habilitada.
         */
        fun isWifiFilterEnabled(context: Context?): Boolean {
            return getBoolean(context, PREF_WIFI_FILTER_ENABLED)
        }

        /**
         * Indica si el dispositivo está habilitado para recibir notificaciones.
         * @param context Contexto de la aplicación.
         * @return true si está habilitado.
         */
        fun getDeviceEnabled(context: Context?): Boolean? {
            return getBoolean(context, PREF_DEVICE_ENABLED)
        }

        /**
         * Obtiene el JSON completo del dispositivo registrado.
         * @param context Contexto de la aplicación.
         * @return JSON del dispositivo o null si no existe.
         */
        fun getDeviceJson(context: Context?): String? {
            return getString(context, PREF_DEVICE_JSON)
        }

        /**
         * Guarda el JSON completo del dispositivo registrado.
         * @param context Contexto de la aplicación.
         * @param value JSON del dispositivo.
         * @return true si se guardó correctamente.
         */
        fun setDeviceJson(context: Context?, value: String?): Boolean {
            return putString(context, PREF_DEVICE_JSON, value)
        }

        /**
         * Obtiene las apps externas registradas.
         * @param context Contexto de la aplicación.
         * @return Cadena con las apps externas.
         */
        fun getExternalApps(context: Context?): String? {
            return getString(context, PREF_EXTERNAL_APPS)
        }

        /**
         * Obtiene el external ID registrado.
         * @param context Contexto de la aplicación.
         * @return External ID o null si no existe.
         */
        fun getLibraryVersion(context: Context?): String? {
            return getExternalId(context)
        }

        /**
         * Verifica si la librería está habilitada.
         * @param context Contexto de la aplicación.
         * @return true si está habilitada.
         */
        fun isLibraryEnabled(context: Context?): Boolean {
            return isHarmonyEnabled(context)
        }

        /**
         * Obtiene el modo de renderizado guardado.
         * @param context Contexto de la aplicación.
         * @return [RenderMode.custom] si está guardado, si no [RenderMode.basic_native].
         */
        fun getLayoutCustom(context: Context?): RenderMode {
            // Only an exact match with the integer of RenderMode.custom selects custom; any other
            // stored value, including the default for an absent key, gives basic_native.
            val layoutCustom = getInt(context, PREF_LAYOUT_CUSTOM)

            val customRender = RenderMode.custom
            val customValue = customRender.value

            // If RenderMode.custom carries no integer value, this always returns basic_native.
            return if (customValue == null || layoutCustom != customValue) RenderMode.basic_native else customRender
        }

        /**
         * Indica si la escucha de eventos de red está habilitada.
         * @param context Contexto de la aplicación.
         * @return true si está habilitada.
         */
        fun isNetworkEventsEnabled(context: Context?): Boolean {
            return getBoolean(context, PREF_NETWORK_EVENTS_ENABLED)
        }

        /**
         * Obtiene el SSID de red guardado.
         * @param context Contexto de la aplicación.
         * @return SSID o null.
         */
        fun getNetworkSsid(context: Context?): String? {
            return getString(context, PREF_NETWORK_SSID)
        }

        /**
         * Obtiene el intervalo de actualización de red en minutos.
         * @param context Contexto de la aplicación.
         * @return Minutos del intervalo.
         */
        fun getNetworkUpdateMinutes(context: Context?): Int {
            // The interval is in minutes, so convert it before using it as a delay in
            // milliseconds.
            return getInt(context, PREF_NETWORK_UPDATE_MINUTES)
        }

        /**
         * Obtiene el FCM Sender ID.
         * @param context Contexto de la aplicación.
         * @return Sender ID o null.
         */
        fun getSenderId(context: Context?): String? {
            return getString(context, PREF_SENDER_ID)
        }

        /**
         * Obtiene el token push guardado.
         * @param context Contexto de la aplicación.
         * @return Token push o null.
         */
        fun getPushToken(context: Context?): String? {
            return getString(context, PREF_PUSH_TOKEN)
        }

        /**
         * Obtiene el timestamp de la última petición PUT.
         * @param context Contexto de la aplicación.
         * @return Timestamp en milisegundos.
         */
        fun getPutRequestTimestamp(context: Context?): Long {
            val putRequestTimestamp = getString(context, PREF_PUT_REQUEST_TIMESTAMP)

            // The timestamp is kept as a string; an absent entry gives 0, and a non-numeric string
            // makes toLong throw NumberFormatException.
            return putRequestTimestamp?.toLong() ?: 0L
        }

        /**
         * Establece si la función WiFi Filter está habilitada.
         * @param context Contexto de la aplicación.
         * @param value true para habilitar.
         * @return true si se guardó correctamente.
         */
        fun setWifiFilterEnabled(context: Context?, value: Boolean): Boolean {
            return putBoolean(context, PREF_WIFI_FILTER_ENABLED, value)
        }

        /**
         * Establece si el dispositivo está habilitado para recibir notificaciones.
         * @param context Contexto de la aplicación.
         * @param value true para habilitar.
         * @return true si se guardó correctamente.
         */
        fun setDeviceEnabled(context: Context?, value: Boolean): Boolean {
            return putBoolean(context, PREF_DEVICE_ENABLED, value)
        }

        /**
         * Guarda la descripción de apps externas.
         * @param context Contexto de la aplicación.
         * @param value Descripción de las apps externas.
         * @return true si se guardó correctamente.
         */
        fun setExternalApps(context: Context?, value: String?): Boolean {
            return putString(context, PREF_EXTERNAL_APPS, value)
        }

        /**
         * Configura el modo de renderizado personalizado.
         * @param context Contexto de la aplicación.
         * @param value Modo RenderMode.
         * @return true si se guardó correctamente.
         */
        fun setLayoutCustom(context: Context?, value: RenderMode): Boolean {
            // The !! throws NullPointerException for a RenderMode without an integer value, so
            // only modes that carry one can be saved.
            return putInt(context, PREF_LAYOUT_CUSTOM, value.value!!)
        }

        /**
         * Activa o desactiva la escucha de eventos de red.
         * @param context Contexto de la aplicación.
         * @param value true para habilitar.
         * @return true si se guardó correctamente.
         */
        fun setNetworkEventsEnabled(context: Context?, value: Boolean): Boolean {
            return putBoolean(context, PREF_NETWORK_EVENTS_ENABLED, value)
        }

        /**
         * Establece el SSID de red.
         * @param context Contexto de la aplicación.
         * @param value Nombre de la red SSID.
         * @return true si se guardó correctamente.
         */
        fun setNetworkSsid(context: Context?, value: String?): Boolean {
            return putString(context, PREF_NETWORK_SSID, value)
        }

        /**
         * Establece el intervalo de actualización de red.
         * @param context Contexto de la aplicación.
         * @param value Intervalo en minutos.
         * @return true si se guardó correctamente.
         */
        fun setNetworkUpdateMinutes(context: Context?, value: Int): Boolean {
            // Stored as given, in minutes; no range check is applied to zero or negative values
            // here.
            return putInt(context, PREF_NETWORK_UPDATE_MINUTES, value)
        }

        /**
         * Establece el FCM Sender ID.
         * @param context Contexto de la aplicación.
         * @param value ID del emisor.
         * @return true si se guardó correctamente.
         */
        fun setSenderId(context: Context?, value: String?): Boolean {
            return putString(context, PREF_SENDER_ID, value)
        }

        /**
         * Guarda el token push.
         * @param context Contexto de la aplicación.
         * @param pushToken Token push.
         */
        fun setPushToken(context: Context?, pushToken: String?) {
            val prefEditor = edit(context)

            // apply writes asynchronously and returns nothing, so unlike the other setters there
            // is no success result; a null editor skips the write.
            prefEditor?.putString(PREF_PUSH_TOKEN, pushToken)?.apply()
        }

        /**
         * Guarda el timestamp de la última petición PUT.
         * @param context Contexto de la aplicación.
         * @param value Timestamp en milisegundos.
         * @return true si se guardó correctamente.
         */
        fun setPutRequestTimestamp(context: Context?, value: Long): Boolean {
            // Stored as a decimal string to match getPutRequestTimestamp, for example
            // 1700000000000 is saved as "1700000000000".
            return putString(context, PREF_PUT_REQUEST_TIMESTAMP, value.toString())
        }
    }
}
