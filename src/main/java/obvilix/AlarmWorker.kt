/*
 * Re-sends the device only when the configuration is valid and the sync has expired. -1 keeps the
 * stored enabled flag. The expiry is renewed right away, without waiting for the server's answer.
 */
package obvilix

import android.content.Context
import app.support.DeviceUtils2

/**
 * The periodic sync: once the sync time has passed, the registered device is sent again with the
 * stored token, and the next sync falls due after the stored sync time.
 */
object AlarmWorker {

    @JvmStatic
    fun execute(context: Context) {
        if (ValidationUtils.isConfigurationValid(context) && DeviceUtils2.isExpired(context)) {
            TokenRequester.saveToken(context, PushPreferences.getPushToken(context), -1)
            DeviceUtils2.updateExpiry(context)
        }
    }
}
