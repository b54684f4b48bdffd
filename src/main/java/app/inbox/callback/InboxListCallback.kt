/*
 * Base class for receivers of an Inbox and its message list, where subclasses implement onList and
 * onError. onInboxError maps an InboxError to onError's three values and passes a null id through
 * unchanged.
 */
package app.inbox.callback

import android.content.Context
import app.inbox.InboxError
import app.inbox.InboxMessage
import inbox.Inbox
import java.util.ArrayList

/**
 * The Class InboxListCallback
 * Callback list class
 */
abstract class InboxListCallback(private val context: Context) {
    abstract fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?)

    abstract fun onList(inbox: Inbox, items: ArrayList<InboxMessage>?)


    fun onInboxError(inboxErrorModel: InboxError) {
        onError(inboxErrorModel.getErrorCode().getErrorId(), inboxErrorModel.getErrorMessage().getErrorMessage(), inboxErrorModel.getDescriptionMessage())
    }
}
