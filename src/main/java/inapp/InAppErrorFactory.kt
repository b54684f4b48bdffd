package inapp

import app.inapp.InAppErrorCode
import app.inapp.InAppErrorMessage
import app.inapp.InAppErrorModel

/**
 * Builds in-app errors, each code with the message of the same name.
 */
object InAppErrorFactory {
    fun createErrorModel(code: InAppErrorCode, description: String?): InAppErrorModel =
        InAppErrorModel(code, InAppErrorMessage.valueOf(code.name), description)
}
