/*
 * Handles each start on its own. The in-app's schema code from the intent picks the URL, and the
 * request carries the current app key and device id. The service stops for that start id after
 * success, after any error or when input is missing, and asks not to be restarted if it is killed.
 */
package com.oblazo.android.inapp.services

import android.app.Service
import android.content.Intent
import android.os.IBinder
import api.ApiCallback
import app.http.HttpClient
import app.inapp.InAppNotification
import app.push2.ErrorModel
import app.response.ResponseCallback
import app.services.ApiConfig
import app.support.Preferences
import org.json.JSONObject
import request.RequestBuilder

/**
 * Sends the statistic of an in-app action: POST /inapp/{code}/statistics with the in-app's id,
 * the action and the version, then stops.
 */
class StatisticInAppService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The extra holds an in-app's JSON text; without it, or without a schema code in it,
        // nothing is sent.
        val code = intent?.getStringExtra("com.oblazo.android.EXTRA_INAPP")?.let { InAppNotification(it).schema?.code }
        if (intent == null || code == null) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        val request = RequestBuilder(this)
        // Missing int extras are sent as 0.
        request.params = JSONObject()
            .put("inAppId", intent.getIntExtra("StatisticInAppService.EXTRA_INAPP_ID", 0))
            .put("action", intent.getStringExtra("StatisticInAppService.EXTRA_ACTION"))
            .put("version", intent.getIntExtra("StatisticInAppService.EXTRA_INTENT_VERSION", 0))
            .put("appKey", Preferences.getAppKey(this))
            .put("deviceId", Preferences.getDeviceId(this))
        val url = ApiConfig.INSTANCE.getBaseUrl(this) + "/inapp/" + code + "/statistics"
        // onError(ErrorModel) itself is overridden, so every failure stops the service, even one
        // with a null error model.
        HttpClient().post(url, request, ResponseCallback(this, object : ApiCallback() {
            override fun onComplete(json: JSONObject?) {
                // stopSelf(startId) stops the service only if this is its latest start, so
                // overlapping starts keep it running until the last one finishes.
                stopSelf(startId)
            }

            override fun onError(errorModel: ErrorModel?) {
                stopSelf(startId)
            }
        }))
        return START_NOT_STICKY
    }
}
