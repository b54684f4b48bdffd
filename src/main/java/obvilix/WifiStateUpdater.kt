package obvilix

import android.content.Context
import android.net.wifi.SupplicantState
import network.RequestDispatcher
import requests.LocationRequest

/**
 * The type Wifi state updater.
 */
object WifiStateUpdater {
    /**
     * Update wifi state.
     *
     * @param context         the context
     * @param userWifi        the ssid
     * @param supplicantState the supplicant state
     */
    fun updateWifiState(
        context: Context,
        userWifi: String,
        supplicantState: SupplicantState
    ) {
        val previousSSID = PushPreferences.getNetworkSsid(context)
        // Only a change of SSID sends a request; repeated events for the same network do nothing.
        if (previousSSID == null || previousSSID != userWifi) {
            val request = LocationRequest(context)
            request.setAction("update")
            if (supplicantState != SupplicantState.DISCONNECTED) {
                request.setEnabled(true)
                request.setSsid(userWifi)
            } else {
                request.setEnabled(false)
                request.setSsid(null)
            }
            // The connected SSID is stored whether or not the request succeeds, so the same SSID will
            // not send another request; a disconnect clears it, so reconnecting sends again.
            PushPreferences.setNetworkSsid(context, if (supplicantState != SupplicantState.DISCONNECTED) userWifi else null)
            RequestDispatcher.dispatch(request, null)
        }
    }
}
