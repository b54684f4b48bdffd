/*
 * Bundles an error's code and text enums with an optional description; data class equality
 * compares all three.
 */
package app.push2

data class ErrorModel(
    val errorCode: ErrorCode,
    val errorMessage: ErrorText,
    val descriptionMessage: String?
)
