/*
 * Chains the app key check, the token request and a registration that enables the device. Location
 * tracking is a separate entry point.
 */
package obvilix

import android.content.Context
import api.ApiCallback
import app.push.PushErrorCode
import app.push.PushErrorModel
import app.support.InputValidator
import inapp.InAppLocationHelper
import push.listener.PushEventHandler

/**
 * Registers this device for pushes: gets the FCM token, stores it, and registers the device with
 * it (enabled). The listener gets the token or the error; the callback, if any, the server's answer.
 */
object PushRegistrar {

    fun register(context: Context, listener: PushEventHandler, callback: ApiCallback? = null) {
        if (!InputValidator.isValidAppKey(context)) {
            // An invalid app key ends registration before any token is requested, with
            // PUSH_BAD_REQUEST and no description.
            listener.onPushError(PushErrorFactory.buildErrorModel(PushErrorCode.PUSH_BAD_REQUEST, null))
            return
        }
        TokenRequester.requestToken(context, object : PushEventHandler() {
            override fun onPushToken(token: String?) {
                // The token is stored before the registration request goes out, so it stays stored
                // even when the server rejects the device.
                PushPreferences.setPushToken(context, token)
                TokenRequester.saveToken(context, token, 1, callback)
                // The listener hears of the token at once, without waiting for the server. Only
                // the callback learns the result of the registration.
                listener.onPushToken(token)
            }

            override fun onPushError(pushErrorModel: PushErrorModel) {
                listener.onPushError(pushErrorModel)
            }
        })
    }

    /** Periodic location updates to LocationReceiver; the caller has checked the permission. */
    fun startLocationTracking(context: Context) {
        InAppLocationHelper.registerLocationService(context)
    }
}
