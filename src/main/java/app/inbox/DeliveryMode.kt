/*
 * Maps each delivery mode to the lowercase string it is written as.
 */
package app.inbox

enum class DeliveryMode(val mode : String) {
    NONE("none"),
    WEBHOOK("webhook"),
    DEFAULT("default");
}
