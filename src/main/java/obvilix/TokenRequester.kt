/*
 * Wraps the Firebase token task and the device registration round trip. requestToken answers
 * through a PushEventHandler once the task completes. saveToken builds the device record with the
 * token and enabled flag. It then posts a new device or puts over the stored one. On success, it
 * stores the returned id and the device JSON, stamps the time and schedules the alarms.
 */
package obvilix

import android.content.Context
import api.ApiCallback
import app.push.DeviceInfo
import app.push.PushErrorCode
import app.push2.ErrorModel
import app.response.ResponseCallback
import app.support.Preferences
import com.google.firebase.messaging.FirebaseMessaging
import network.RequestDispatcher
import oblazo.receiver.AlarmReceiver
import org.json.JSONObject
import push.listener.PushEventHandler
import request.RequestBuilder

/**
 * Gets the FCM token and keeps the device on the device API up to date with it.
 */
object TokenRequester {

    fun requestToken(context: Context?, handler: PushEventHandler) {
        // The listener runs when the task completes, so requestToken returns before either handler
        // method is called. A failed task maps to PUSH_FCM_REGISTRATION with the exception's
        // message.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                handler.onPushToken(task.result)
            } else {
                handler.onPushError(PushErrorFactory.buildErrorModel(PushErrorCode.PUSH_FCM_REGISTRATION, task.exception?.message))
            }
        }
    }

    /**
     * Registers the device with this token, or updates it once it has an id. -1 keeps the enabled
     * value stored, 1 enables, any other value disables. The id the server answers and the device
     * sent are stored, the periodic alarms are armed, and the callback, if any, then gets the answer
     * or the error.
     */
    fun saveToken(context: Context?, token: String?, status: Int, callback: ApiCallback? = null) {
        // A null context ends the call at once, and the callback never hears of it.
        val ctx = context ?: return
        val device = DeviceInfo.mergeDeviceInfo(ctx, DeviceInfo(ctx).apply { pushToken = token }, status)
        // the merge neither keeps the stored enabled value nor, for a device not stored yet, the token
        device.pushToken = token
        // Example: status -1 with a stored enabled value of null sends enabled=false, because only
        // a stored true counts.
        device.enabled = if (status == -1) PushPreferences.getDeviceEnabled(ctx) == true else status == 1
        val request = RequestBuilder(ctx)
        request.params = device.toJsonObject().put("enabled", device.enabled).put("appKey", Preferences.getAppKey(ctx))
        val response = ResponseCallback(ctx, object : ApiCallback() {
            override fun onSuccess(json: JSONObject?) {
                val saved = DeviceInfo(ctx, json ?: JSONObject())
                Preferences.setDeviceId(ctx, saved.deviceId)
                // The stored JSON takes the id and enabled value from the server's answer, but
                // every other field from what was sent.
                PushPreferences.setDeviceJson(ctx, device.toJsonObject().put("deviceId", saved.deviceId).put("enabled", saved.enabled).toString())
                PushPreferences.setPutRequestTimestamp(ctx, System.currentTimeMillis())
                AlarmReceiver.schedule(ctx)
                callback?.onSuccess(json)
            }

            override fun onError(errorModel: ErrorModel?) {
                callback?.onError(errorModel)
            }
        })
        // With no stored id, the device is created by POST to /device. Once onSuccess has stored
        // an id, later calls PUT to /device/{id}.
        if (Preferences.getDeviceId(ctx) == null) {
            RequestDispatcher.post(RequestDispatcher.deviceUrl(ctx), request, response)
        } else {
            RequestDispatcher.put(RequestDispatcher.thisDeviceUrl(ctx, ""), request, response)
        }
    }
}
