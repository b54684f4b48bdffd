/*
 * Lists the three inbox message states and the strings matched against a message's JSON status.
 */
package app.inbox

enum class MessageStatus(val status: String) {
    SENT("sent"),
    CLICK("click"),
    DELETED("deleted");
}
