/*
 * Builds device API URLs from the configured base URL and the stored device id. Location requests
 * are posted with the post method inherited from HttpClient.
 */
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

    /** A path under this device, the one whose id is stored. */
    fun thisDeviceUrl(context: Context, path: String): String = deviceUrl(context) + "/" + Preferences.getDeviceId(context) + path

    @JvmStatic
    @JvmOverloads
    fun dispatch(request: LocationRequest, callback: ApiCallback? = null) {
        post(thisDeviceUrl(request.context, "/location"), request, ResponseCallback(request.context, callback))
    }
}
