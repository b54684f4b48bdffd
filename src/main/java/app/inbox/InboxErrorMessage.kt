/*
 * Pairs each inbox error kind with the readable text returned by getErrorMessage; its constants
 * carry the same names as those in InboxErrorCode, one to one.
 */
package app.inbox

enum class InboxErrorMessage(private val errorMessage: String) {
    INBOX_GET_ERROR("get Inbox error"),
    INBOX_EXTERNAL_ID_NO_REGISTERED("External Id not registered"),
    INBOX_IS_REQUESTING_PAGE("Wait. Is Requesting new page"),
    INBOX_GET_PAGE_ERROR("There are no more messages on Inbox"),
    INBOX_GENERAL_ERROR("inbox general error"),
    INBOX_BAD_REQUEST("AppKey or deviceId null or empty");

    fun getErrorMessage(): String {
        return this.errorMessage
    }
}
