package obvilix

import app.push.PushErrorCode
import app.push.PushErrorMessage
import app.push.PushErrorModel

/**
 * The type Push error factory.
 */
object PushErrorFactory {
    /**
     * Build error model push error model.
     *
     * @param errorCode         the error code
     * @param messageDescription the message description
     * @return the push error model
     */
    fun buildErrorModel(
        errorCode: PushErrorCode,
        messageDescription: String?
    ): PushErrorModel {
        // PushErrorCode and PushErrorMessage are paired by ordinal, so both enums must keep the
        // same order and length or the message will not match the code.
        return PushErrorModel(
            PushErrorCode.values()[errorCode.ordinal],
            PushErrorMessage.values()[errorCode.ordinal],
            messageDescription
        )
    }

    /**
     * Build error model push error model.
     *
     * @param errorId           the error id
     * @param messageDescription the message description
     * @return the push error model
     */
    fun buildErrorModelById(
        errorId: Int?,
        messageDescription: String?
    ): PushErrorModel {
        // A null or unknown ID leaves index 0, the first declared code; if several codes share an
        // ID, the last one wins.
        var index = 0
        for (errorCode in PushErrorCode.values()) if (errorCode
                .errorId == errorId
        ) index = errorCode.ordinal

        return PushErrorModel(
            PushErrorCode.values()[index],
            PushErrorMessage.values()[index], messageDescription
        )
    }
}
