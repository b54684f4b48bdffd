package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.inbox.InboxStats
import app.push2.ErrorModel
import api.ApiCallback
import org.json.JSONObject

abstract class ResponseInboxCallback(context: Context) : ApiCallback() {

    /**
     * Called with the stats parsed from a successful response.
     *
     * @param inboxStats [InboxStats] parsed from the response.
     */
    abstract fun onResponse(inboxStats: InboxStats?)

    override fun onSuccess(json: JSONObject?) {
        // A null json is ignored. Parse errors and exceptions from onResponse are printed, not
        // reported as errors.
        json?.let {
            try {
                onResponse(InboxStats(json))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onInboxError(inboxErrorModel: InboxError) {
        inboxErrorModel.getErrorCode().getErrorId()?.let { onError(it, inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage()) }
    }

}
