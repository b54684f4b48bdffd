/*
 * Decompresses raw deflate messages back into the caller's buffer. It copies the compressed bytes
 * into an internal buffer and re-appends the four bytes the deflater side trims, then inflates
 * until all of them are consumed.
 */
package app.compression

import okio.Buffer
import okio.InflaterSource
import java.io.Closeable
import java.util.zip.Inflater

class MessageInflater(private val noContextTakeover: Boolean) : Closeable {
    private val inflater = Inflater(true)
    private val buffer = Buffer()
    private val inflaterSource = InflaterSource(buffer, inflater)

    fun read(source: Buffer) {
        require(buffer.size == 0L)
        if (noContextTakeover) {
            inflater.reset()
        }
        buffer.writeAll(source)
        buffer.writeInt(0x0000ffff)
        // The loop ends only once the inflater has read every byte now queued.
        val inflaterBytesRead = inflater.bytesRead + buffer.size
        do {
            inflaterSource.readOrInflate(source, Long.MAX_VALUE)
        } while (inflater.bytesRead < inflaterBytesRead)
    }

    override fun close() {
        inflaterSource.close()
    }
}
