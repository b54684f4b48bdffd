/*
 * Maps each message kind to its lowercase string form.
 */
package app.push2

enum class MessageType(val type: String) {
    PUSH("push"),
    INAPP("inapp"),
    CHAT("chat");
}
