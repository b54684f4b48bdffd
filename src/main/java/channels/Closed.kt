/*
 * Serves as a channel's closed marker; a close without a cause still yields a receive exception, a
 * default ClosedReceiveChannelException.
 */
package channels

import kotlinx.coroutines.channels.ClosedReceiveChannelException

/**
 * The token of a closed channel, with the cause it was closed with.
 */
internal class Closed<in E>(@JvmField val closeCause: Throwable?) {
    /**
     * A new exception is built on each read when closeCause is null.
     */
    val receiveException: Throwable
        get() = closeCause ?: ClosedReceiveChannelException("Channel was closed")
}
