/*
 * Adds location or Wi-Fi keys to params, which init sets to an empty object so that every setter
 * can add to it.
 */
package requests

import android.content.Context
import org.json.JSONObject
import request.RequestBuilder

/**
 * A location or Wi-Fi change of this device; the body holds only what was set.
 */
class LocationRequest(context: Context) : RequestBuilder(context) {
    init {
        params = JSONObject()
    }

    /**
     * Creates the nested wifi object on first use and reuses it after that, so setEnabled and
     * setSsid fill one object in any order.
     */
    private fun wifi(): JSONObject = params!!.optJSONObject("wifi") ?: JSONObject().also { params!!.put("wifi", it) }

    fun setLocation(latitude: Double, longitude: Double) {
        params!!.put("latitude", latitude).put("longitude", longitude)
    }

    fun setAction(action: String) {
        params!!.put("action", action)
    }

    fun setEnabled(enabled: Boolean) {
        wifi().put("enabled", enabled)
    }

    fun setSsid(ssid: String?) {
        // JSON null keeps the ssid key in the body, whereas putting a plain null would remove the
        // key.
        wifi().put("ssid", ssid ?: JSONObject.NULL)
    }
}
