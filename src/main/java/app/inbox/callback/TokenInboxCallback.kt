package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.push2.ErrorModel
import api.ApiCallback
import java.io.UnsupportedEncodingException
import org.json.JSONException
import org.json.JSONObject

abstract class TokenInboxCallback(context: Context) : ApiCallback() {

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun onToken(token: String)
    private val TOKEN_KEY = "token"

    override fun onFailure(errorModel: ErrorModel) {
        // A failure whose error code is null is dropped, and onError is never called for it.
        errorModel.errorCode.code?.let {
            onError(it, errorModel.errorMessage.text, errorModel.descriptionMessage)
        }
    }

    override fun onSuccess(json: JSONObject?) {
        json?.let {
            try {
                // A missing "token" key passes an empty string. A null json calls nothing.
                // Exceptions thrown by onToken are printed and swallowed.
                this.onToken(if (it.has(TOKEN_KEY)) it.getString(TOKEN_KEY) else "")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    fun onInboxError(inboxErrorModel: InboxError) {
        inboxErrorModel.getErrorCode().getErrorId()?.let { onError(it, inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage()) }
    }

}
