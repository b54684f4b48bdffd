/*
 * Compresses each message in place as raw deflate. `write` pushes the caller's buffer through a
 * sync-flushed deflater and trims the flush trailer, then moves the result back into that same
 * buffer. Without noContextTakeover the dictionary carries over between messages.
 */
package app.compression

import okio.Buffer
import okio.ByteString
import okio.DeflaterSink
import java.io.Closeable
import java.util.zip.Deflater

class MessageDeflater(private val noContextTakeover: Boolean) : Closeable {
    private val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
    private val buffer = Buffer()
    private val deflaterSink = DeflaterSink(buffer, deflater)
    private fun endsWith(target: Buffer, suffix: ByteString): Boolean {
        return target.rangeEquals((target.size - suffix.size), suffix)
    }

    fun  write(source: Buffer) {
        // This holds because each earlier write drained the internal buffer at its end.
        require(buffer.size == 0L)
        if (noContextTakeover) {
            deflater.reset()
        }
        deflaterSink.write(source, source.size)
        deflaterSink.flush()

        if (endsWith(buffer, TRAILER)) {
            val trimmedSize = buffer.size - 4
            buffer.readAndWriteUnsafe().use {
                it.resizeBuffer(trimmedSize)
            }
        } else {
            // No trailer was produced; append a single zero byte instead.
            buffer.writeByte(0)
        }
        // The deflater write emptied source, so source now holds only the compressed bytes.
        source.write(buffer, buffer.size)
    }

    override fun close() {
        deflaterSink.close()
    }
}
