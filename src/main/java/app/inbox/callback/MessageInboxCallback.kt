package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.inbox.InboxErrorCode
import common.ErrorFactory
import app.push2.ErrorModel
import api.ApiCallback
import inbox.Inbox
import org.json.JSONObject

abstract class MessageInboxCallback(private val context: Context) : ApiCallback() {


    abstract fun onMessage(inbox: Inbox)

    override fun onFailure(errorModel: ErrorModel) {
        // A failure with a null error code reaches onError as 0.
        onError(errorModel.errorCode.code ?: 0, errorModel.errorMessage.text, errorModel.descriptionMessage)
    }

    override fun onSuccess(jObject: JSONObject?) {
        try {
            // A null jObject throws at !! and is caught below. Parse or onMessage exceptions are
            // reported as INBOX_GENERAL_ERROR.
            this.onMessage(Inbox(context, jObject!!))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            onInboxError(ErrorFactory.create(InboxErrorCode.INBOX_GENERAL_ERROR, e.localizedMessage))
        }
    }

    fun onInboxError(inboxErrorModel: InboxError) {
        inboxErrorModel.getErrorCode().getErrorId()?.let { onError(it, inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage()) }
    }

}
