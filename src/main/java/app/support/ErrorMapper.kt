/*
 * Builds ErrorModel values that pair an ErrorCode with the ErrorText constant of the same name,
 * which valueOf requires to exist.
 */
package app.support

import app.push2.ErrorCode
import app.push2.ErrorModel
import app.push2.ErrorText

object ErrorMapper {

    fun createErrorInfo(errorCode: ErrorCode, messageDescription: String? ): ErrorModel {
        return ErrorModel(
                ErrorCode.values()[errorCode.ordinal],
                ErrorText.valueOf(errorCode.name),
                messageDescription
        )
    }

    fun createErrorInfoById(errorId: Int?, messageDescription: String?): ErrorModel {
        var ordinal = 0
        // Every constant is scanned, so the last one with a matching code wins; a null or unknown
        // id leaves ordinal 0, the first ErrorCode.
        for (i in ErrorCode.values()) {
            if (i.code == errorId) {
                ordinal = i.ordinal
            }
        }
        return ErrorModel(
                ErrorCode.values()[ordinal],
                ErrorText.valueOf(ErrorCode.values()[ordinal].name),
                messageDescription
        )
    }


}
