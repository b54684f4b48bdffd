package app.inapp.callback

import android.content.Context
import api.ApiCallback
import app.inapp.InAppNotification
import app.push2.ErrorCode
import app.support.ErrorMapper
import inapp.InAppDisplayManager
import org.json.JSONException
import org.json.JSONObject

/**
 * The answer of an in-app request: the in-app is stored with fresh statistics, so that its limits
 * apply from the next show, and handed to onInAppReceived.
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
        context?.let { InAppDisplayManager.removeInApp(it, inApp) }
        onInAppReceived(inApp)
    }
}
