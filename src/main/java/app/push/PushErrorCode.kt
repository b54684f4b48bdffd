/*
 * Numeric ids for push failures; the FCM and bad-request codes sit just above the 1700 token code.
 */
package app.push

enum class PushErrorCode(val errorId:Int?) {
    PUSH_INITIALIZATION_ERROR(1000),
    PUSH_RECEPTION_ERROR(1200),
    PUSH_TOPICS_ERROR(1400),
    PUSH_DEVICE_ERROR(1500),
    PUSH_EVENT_ERROR(1600),
    PUSH_TOKEN_ERROR(1700),
    PUSH_FCM_REGISTRATION(1701),
    PUSH_FCM_GET_INSTANCE(1702),
    PUSH_BAD_REQUEST(1704),
}
