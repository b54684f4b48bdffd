/*
 * Holds two stateless entry points for Android components. One books an action click that reached
 * the trampoline activity. The other decides whether location updates are registered again.
 */
package inappcore

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.inapp.InAppNotification
import app.inapp.utils.ConfigStorage
import app.support.Preferences
import inapp.InAppDisplayManager
import inapp.InAppLocationHelper
import pi.InAppUtils
import sdk.config.SdkConfig

/**
 * The in-app part's entry points for its Android components.
 */
object InAppManager {

    /**
     * An action click that HiddenInAppActivity received: its statistic is sent and the click is
     * counted on the stored in-app.
     */
    fun handleInAppIntent(context: Context, intent: Intent) {
        // The statistic is started before the cached copy is read, so it goes out even when no
        // cached in-app matches.
        InAppLocationHelper.startStatisticInAppService(context, intent)
        // The extra carries the in-app's JSON string as WebContentRenderer.performAction stores
        // it. Without that extra, code is null, stored() returns null, and no click is counted.
        val code = intent.getStringExtra("com.oblazo.android.EXTRA_INAPP")?.let { InAppNotification(it).schema?.code }
        // The increment is applied to the stored copy, not to the in-app from the intent, so the
        // cached statistics are its base.
        InAppUtils.stored(context, code)?.let { InAppDisplayManager.incrementClickCount(context, it) }
    }

    /**
     * Restores the in-app setup after a boot from the configuration the bridge last stored, else
     * from what applySettings stored or the given one (which is not applied: a default one would
     * overwrite the stored settings): location updates, when enabled and permitted.
     */
    fun initialize(context: Context, config: SdkConfig) {
        // A stored bridge configuration decides alone when it is present, even when it disables
        // location. Only without one can the preference or the given config enable location. The
        // fine-location permission is required in every case.
        if ((ConfigStorage.load(context)?.isLocationEnabled ?: (Preferences.getLocationEnabled(context) || config.isLocationEnabled)) &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            InAppLocationHelper.registerLocationService(context)
        }
    }
}
