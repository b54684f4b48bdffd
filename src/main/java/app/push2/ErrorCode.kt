/*
 * Pairs each error with a numeric code; code is nullable, though every constant sets one.
 */
package app.push2

enum class ErrorCode(val code: Int?) {
    GENERAL_ERROR(600),
    APPKEY_BAD_REQUEST(604),
    API_SERVER_ERROR(500),
    API_PARAMETER_MISSING(400),
    API_APPKEY_NOT_VALID(401),
    API_FORBIDDEN_REQUEST(403),
    API_NOT_FOUND(404),
    API_TOPICS_ARE_INSERTED(409),
    BAD_REQUEST_SERVER_ERROR(4800)
}
