package network

import android.content.Context
import api.ApiCallback
import app.http.HttpClient
import app.response.ResponseCallback
import app.services.ApiConfig
import app.support.Preferences
import requests.LocationRequest

/**
 * The device API, under the stored API URL: devices at /device, a device's location and Wi-Fi
 * changes at /device/{deviceId}/location.
 */
object RequestDispatcher : HttpClient() {

    fun deviceUrl(context: Context): String = ApiConfig.INSTANCE.getBaseUrl(context) + "/device"

    @JvmStatic
    @JvmOverloads
    fun dispatch(request: LocationRequest, callback: ApiCallback? = null) {
        val url = deviceUrl(request.context) + "/" + Preferences.getDeviceId(request.context) + "/location"
        post(url, request, ResponseCallback(request.context, callback))
    }
}
