/*
 * Base class for receivers of inbox errors, where subclasses implement onError and onComplete.
 * onInboxError splits an InboxError into its code id, message and description and passes even a
 * null id on to onError.
 */
package app.inbox.callback

import android.content.Context
import app.inbox.InboxError

/**
 *   The Class ErrorInboxCallback
 *   Callback error class
 */
abstract class ErrorInboxCallback(private val context: Context) {
    abstract fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?)

    abstract fun onComplete()

    fun onInboxError(inboxErrorModel: InboxError) {
        onError(inboxErrorModel.getErrorCode().getErrorId(), inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage())
    }
}
