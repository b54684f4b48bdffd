package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.push2.ErrorModel
import api.ApiCallback
import inbox.Inbox
import org.json.JSONObject

abstract class MessageInboxCallback(private val context: Context) : ApiCallback() {


    abstract fun onMessage(inbox: Inbox)

    override fun onFailure(errorModel: ErrorModel) {
        // Failures with a null error code are silently ignored.
        errorModel.errorCode.code?.let {
            onError(it, errorModel.errorMessage.text, errorModel.descriptionMessage)
        }
    }

    override fun onSuccess(jObject: JSONObject?) {
        try {
            // A null jObject throws at !! and is caught below. Parse or onMessage exceptions are
            // only printed, never routed to onError.
            this.onMessage(Inbox(context, jObject!!))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun onInboxError(inboxErrorModel: InboxError) {
        inboxErrorModel.getErrorCode().getErrorId()?.let { onError(it, inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage()) }
    }

}
