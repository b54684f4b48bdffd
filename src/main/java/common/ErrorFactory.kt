/*
 * Pairs an inbox error code with the message constant of identical name. valueOf throws when no
 * message has that name.
 */
package common

import app.inbox.InboxError
import app.inbox.InboxErrorCode
import app.inbox.InboxErrorMessage

/**
 * Builds the inbox's own errors, each code with the message of the same name.
 */
object ErrorFactory {
    fun create(errorCode: InboxErrorCode, description: String? = null): InboxError =
        InboxError(errorCode, InboxErrorMessage.valueOf(errorCode.name), description)
}
