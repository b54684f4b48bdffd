/*
 * Represents a suspended sender queued in a channel, carrying the element to deliver and the
 * sender's continuation, which is resumed normally on delivery or with the closed channel's
 * exception.
 */
package channels

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.RESUME_TOKEN
import kotlinx.coroutines.classSimpleName
import kotlinx.coroutines.hexAddress
import kotlinx.coroutines.internal.Symbol

internal open class SendElement<E>(
    override val pollResult: E,
    @JvmField val cont: CancellableContinuation<Unit>
) : Send() {

    override fun tryResumeSend(otherOp: Any?): Symbol? {
        // A null from tryResume means the sender was already resumed or cancelled, so no token is
        // handed out.
        if (cont.tryResume(Unit, null) == null) return null
        return RESUME_TOKEN
    }

    override fun completeResumeSend() = cont.completeResume(RESUME_TOKEN)
    override fun resumeSendClosed(closed: Closed<*>) = cont.resumeWith(
        Result.failure(closed.receiveException))

    override fun toString(): String = "$classSimpleName@$hexAddress($pollResult)"
}
