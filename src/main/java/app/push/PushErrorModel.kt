/*
 * Bundles a push failure's code, its standard message and optional extra detail.
 */
package app.push

data class PushErrorModel(
    val errorCode: PushErrorCode,
    val errorMessage: PushErrorMessage,
    val descriptionMessage: String?
)
