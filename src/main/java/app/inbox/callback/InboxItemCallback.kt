/*
 * Turns a successful API JSON response into one InboxMessage and hands it to onItem. Any exception
 * raised while building the message or inside onItem is printed and reported as
 * INBOX_GENERAL_ERROR, carrying the exception's localized message.
 */
package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.inbox.InboxErrorCode
import common.ErrorFactory
import app.inbox.InboxMessage
import api.ApiCallback
import org.json.JSONObject

abstract class InboxItemCallback(private val context: Context) : ApiCallback() {


    abstract fun onItem(inboxMessage: InboxMessage?)

    override fun onSuccess(jObject: JSONObject?) {
        try {
            // A null jObject throws at !! and is caught below, which reports INBOX_GENERAL_ERROR.
            this.onItem(InboxMessage(context, jObject!!, null))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            onInboxError(ErrorFactory.create(InboxErrorCode.INBOX_GENERAL_ERROR, e.localizedMessage))
        }
    }

    /**
     * onError is called only when the error code has an id, so errors whose code has no id are
     * dropped silently.
     */
    fun onInboxError(inboxErrorModel: InboxError) {
        inboxErrorModel.getErrorCode().getErrorId()?.let { onError(it, inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage()) }
    }
}
