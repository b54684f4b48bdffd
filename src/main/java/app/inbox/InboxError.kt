/*
 * Holds one inbox failure as an error code, a fixed message and an optional free-text description,
 * with value-based equality so two errors with the same three parts compare and hash alike.
 */
package app.inbox

class InboxError(
    private val errorCode: InboxErrorCode,
    private val errorMessage: InboxErrorMessage,
    private val descriptionMessage: String?
) {
    fun getErrorCode(): InboxErrorCode {
        return this.errorCode
    }

    fun getErrorMessage(): InboxErrorMessage {
        return this.errorMessage
    }

    fun getDescriptionMessage(): String? {
        return this.descriptionMessage
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InboxError) return false
        // The two enums are compared by reference with !==, which for enum constants is the same
        // as comparing their values.
        if (this.getErrorCode() !== other.getErrorCode()) return false
        if (this.getErrorMessage() !== other.getErrorMessage()) return false
        if (this.getDescriptionMessage() == null) {
            if (other.getDescriptionMessage() != null) return false
        } else if (this.getDescriptionMessage() != other.getDescriptionMessage()) return false
        return true
    }

    /**
     * Combines the three parts with the usual multiply-by-31 scheme, using 0 for a null
     * description so it agrees with equals.
     */
    override fun hashCode(): Int {
        var result = this.getErrorCode().hashCode()
        result =
            31 * result + this.getErrorMessage().hashCode()
        result =
            31 * result + if (this.getDescriptionMessage() == null) 0 else this.getDescriptionMessage()
                .hashCode()
        return result
    }

    override fun toString(): String {
        return "InboxErrorModel(errorCode=" + this.getErrorCode() + ", errorMessage=" +
        this.getErrorMessage() + ", descriptionMessage=" + this.getDescriptionMessage() + ")"
    }
}
