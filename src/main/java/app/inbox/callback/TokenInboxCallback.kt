/*
 * Reads the token string from a successful API JSON response and passes it to onToken. onToken may
 * throw encoding or JSON exceptions, and those, like any other exception in onSuccess, are caught
 * and reported as INBOX_GENERAL_ERROR. Such reports reach onError only when the error code has an
 * id.
 */
package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.inbox.InboxErrorCode
import common.ErrorFactory
import api.ApiCallback
import java.io.UnsupportedEncodingException
import org.json.JSONException
import org.json.JSONObject

abstract class TokenInboxCallback(context: Context) : ApiCallback() {

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun onToken(token: String)
    private val TOKEN_KEY = "token"

    /**
     * A null json is reported with no message, while caught exceptions carry their localized
     * message.
     */
    override fun onSuccess(json: JSONObject?) {
        json?.let {
            try {
                // A missing "token" key passes an empty string. A null json and exceptions thrown
                // by onToken are reported as INBOX_GENERAL_ERROR.
                this.onToken(if (it.has(TOKEN_KEY)) it.getString(TOKEN_KEY) else "")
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
