/*
 * Gives each error a readable message; constant names match ErrorCode's one for one, with one
 * extra.
 */
package app.push2

enum class ErrorText(val text: String) {
    GENERAL_ERROR("general error"),
    APPKEY_BAD_REQUEST("AppKey null or empty"),
    API_SERVER_ERROR("server error"),
    API_PARAMETER_MISSING("parameter missing"),
    API_APPKEY_NOT_VALID("appKey not valid"),
    API_FORBIDDEN_REQUEST("forbidden request"),
    API_NOT_FOUND("not found"),
    API_TOPICS_ARE_INSERTED("topics are inserted"),
    /**
     * Has no ErrorCode counterpart, so ErrorCode.valueOf(name) throws IllegalArgumentException for
     * this constant.
     */
    TOPICS_NOT_SUBSCRIBE("not subscribe to topic"),
    BAD_REQUEST_SERVER_ERROR("bad request server error")
}
