package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.inbox.InboxErrorCode
import common.ErrorFactory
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
        // A null json, parse errors and exceptions from onResponse are reported as
        // INBOX_GENERAL_ERROR.
        json?.let {
            try {
                onResponse(InboxStats(json))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                onInboxError(ErrorFactory.create(InboxErrorCode.INBOX_GENERAL_ERROR, e.localizedMessage))
            }
        } ?: onInboxError(ErrorFactory.create(InboxErrorCode.INBOX_GENERAL_ERROR))
    }

    fun onInboxError(inboxErrorModel: InboxError) {
        inboxErrorModel.getErrorCode().getErrorId()?.let { onError(it, inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage()) }
    }

}
