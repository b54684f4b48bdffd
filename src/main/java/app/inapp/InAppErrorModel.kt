/*
 * Pairs an error code enum and an error message enum with an optional description, and gives the
 * pair value equality over all three fields.
 */
package app.inapp

class InAppErrorModel
{
    val errorCode: InAppErrorCode
    val errorMessage: InAppErrorMessage
    // Private, so it is only visible through toString.
    private val descriptionMessage: String?

    constructor(errorCode : InAppErrorCode, errorMessage: InAppErrorMessage, descriptionMessage: String?)
    {
        this.errorCode = errorCode
        this.errorMessage = errorMessage
        this.descriptionMessage = descriptionMessage
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InAppErrorModel) return false

        if (errorCode != other.errorCode) return false
        if (errorMessage != other.errorMessage) return false
        if (descriptionMessage != other.descriptionMessage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = errorCode.hashCode()
        result = 31 * result + errorMessage.hashCode()
        // A null description contributes 0, which matches equals, where two null descriptions
        // compare equal.
        result = 31 * result + (descriptionMessage?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "InAppErrorModel(errorCode=$errorCode, errorMessage=$errorMessage, descriptionMessage=$descriptionMessage)"
    }
}
