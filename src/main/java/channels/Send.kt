/*
 * Declares what a queued sender implements. A receiver resumes it in two phases, first the token
 * from tryResumeSend and then completeResumeSend, while a close resumes it through
 * resumeSendClosed instead.
 */
package channels

import kotlinx.coroutines.internal.Symbol

/**
 * A waiting send of a channel: the element it offers, and how it resumes when a receiver takes it
 * or the channel is closed.
 */
internal abstract class Send {
    abstract val pollResult: Any?

    /** A token when the sender could be resumed, to be followed by completeResumeSend; else null. */
    abstract fun tryResumeSend(otherOp: Any?): Symbol?

    abstract fun completeResumeSend()

    abstract fun resumeSendClosed(closed: Closed<*>)
}
