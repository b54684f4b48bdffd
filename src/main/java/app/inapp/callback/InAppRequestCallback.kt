/*
 * Overrides only the success step. The body becomes an in-app, which is stored when a context is
 * present and then delivered. A body that does not parse goes down the error chain instead, and
 * nothing is stored or delivered.
 */
package app.inapp.callback

import android.content.Context
import api.ApiCallback
import app.inapp.InAppNotification
import app.inapp.InAppStatisticsModel
import app.push2.ErrorCode
import app.support.ErrorMapper
import inapp.InAppDisplayManager
import org.json.JSONException
import org.json.JSONObject

/**
 * The answer of an in-app request: the in-app is stored with fresh statistics that count the show
 * that follows the fetch, and handed to onInAppReceived.
 */
abstract class InAppRequestCallback(private val context: Context?) : ApiCallback() {
    abstract fun onInAppReceived(inApp: InAppNotification?)

    override fun onSuccess(json: JSONObject?) {
        val inApp = try {
            InAppNotification(json)
        } catch (e: JSONException) {
            onError(ErrorMapper.createErrorInfo(ErrorCode.GENERAL_ERROR, e.message))
            return
        }
        // Only in-apps with a positive numberOfShows get the new statistics; others are stored and
        // delivered unchanged.
        val shown = if (inApp.properties.numberOfShows > 0) InAppNotification(inApp.toJson().put("inAppShow", InAppStatisticsModel(1, 0, null).toString())) else inApp
        // Without a context the in-app is delivered but not stored.
        context?.let { InAppDisplayManager.saveInApp(it, shown) }
        onInAppReceived(shown)
    }
}
