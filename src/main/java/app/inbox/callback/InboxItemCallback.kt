package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.inbox.InboxMessage
import app.push2.ErrorModel
import api.ApiCallback
import org.json.JSONObject

abstract class InboxItemCallback(private val context: Context) : ApiCallback() {


    abstract fun onItem(inboxMessage: InboxMessage?)

    override fun onFailure(errorModel: ErrorModel) {
        // Failures with a null error code never reach onError.
        errorModel.errorCode.code?.let {
            onError(it, errorModel.errorMessage.text, errorModel.descriptionMessage)
        }
    }

    override fun onSuccess(jObject: JSONObject?) {
        try {
            // A null jObject throws at !! and is caught below. In that case onItem is not called,
            // and nothing reaches onError.
            this.onItem(InboxMessage(context, jObject!!, null))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun onInboxError(inboxErrorModel: InboxError) {
        inboxErrorModel.getErrorCode().getErrorId()?.let { onError(it, inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage()) }
    }
}
