/*
 * Adapts ApiCallback for loading an in-app message. Errors go to onMessageReceived, and on success
 * onInAppLoaded always receives an InAppMessageView.
 */
package app.inapp.callback

import android.content.Context
import api.ApiCallback
import app.inapp.view.InAppMessageView
import app.push2.ErrorModel
import org.json.JSONObject

abstract class InAppMessageCallback(private val context: Context) : ApiCallback() {

    abstract fun onInAppLoaded(inApp: InAppMessageView)
    abstract fun onMessageReceived(errorModel: ErrorModel?)

    override fun onError(errorModel: ErrorModel?) {
        onMessageReceived(errorModel)
    }

    /**
     * With a null response the view is built from the context alone; otherwise it is built from
     * the context and the JSON.
     */
    override fun onSuccess(jsonObject: JSONObject?) {
        var inAppMessageView = InAppMessageView(context)
        if (jsonObject != null) {
            inAppMessageView = InAppMessageView(context, jsonObject)
        }
        onInAppLoaded(inAppMessageView)
    }
}
