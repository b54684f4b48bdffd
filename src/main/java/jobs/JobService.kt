/*
 * Reads the current Wi-Fi connection and passes its SSID and supplicant state to WifiStateUpdater,
 * synchronously within onStartJob.
 */
package jobs

import android.app.job.JobParameters
import android.content.Context
import android.net.wifi.WifiManager
import obvilix.PushPreferences
import obvilix.WifiStateUpdater

/**
 * Runs after AlarmReceiver's network alarm: with network events enabled, sends the current Wi-Fi
 * network when it changed.
 */
class JobService : android.app.job.JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        if (PushPreferences.isNetworkEventsEnabled(this)) {
            val info = (applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo
            // The platform reports SSIDs inside double quotes; removeSurrounding strips them and
            // leaves an unquoted name unchanged.
            WifiStateUpdater.updateWifiState(this, info.ssid.removeSurrounding("\""), info.supplicantState)
        }
        // false tells the system the work is already finished, so no jobFinished call follows.
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false
}
