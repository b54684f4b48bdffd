/*
 * Parses a successful API JSON response into an Inbox and hands it to onMessage. Failures reach
 * onError as INBOX_GENERAL_ERROR with the exception's message. onInboxError forwards only errors
 * whose code has an id, so any other error goes unreported.
 */
package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.inbox.InboxErrorCode
import common.ErrorFactory
import api.ApiCallback
import inbox.Inbox
import org.json.JSONObject

abstract class MessageInboxCallback(private val context: Context) : ApiCallback() {


    abstract fun onMessage(inbox: Inbox)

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
