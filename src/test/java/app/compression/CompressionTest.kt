/*
 * Tests that the message deflater and inflater restore each text and that context takeover shrinks
 * a repeated message, and tests two array helpers.
 */
package app.compression

import app.util.arrayOfNulls
import app.util.checkToIndex
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class CompressionTest {
    /**
     * One deflater and one inflater serve all the messages, and each message is compressed and
     * inflated back in the same buffer. The sizes returned are the compressed ones, measured in
     * between.
     */
    private fun roundTrip(noContextTakeover: Boolean, vararg messages: String): List<Long> {
        val deflater = MessageDeflater(noContextTakeover)
        val inflater = MessageInflater(noContextTakeover)
        return messages.map { text ->
            val buffer = Buffer().writeUtf8(text)
            deflater.write(buffer)
            val size = buffer.size
            inflater.read(buffer)
            assertEquals(text, buffer.readUtf8())
            size
        }
    }

    @Test
    fun messagesRoundTripWithAndWithoutContextTakeover() {
        val long = "x".repeat(100_000)
        val repeated = "Hello, compressed world"
        val shared = roundTrip(false, repeated, repeated, "", long, "abc")
        val separate = roundTrip(true, repeated, repeated, "", long, "abc")
        // with context takeover the repeated message refers back to the first one
        assertTrue(shared[1] < shared[0])
        // Without takeover each message is compressed alone, so the same text gives the same size,
        // and 100000 x characters still shrink below 1000 bytes.
        assertEquals(separate[0], separate[1])
        assertTrue(separate[3] < 1_000)
    }

    @Test
    fun arrayHelpers() {
        val nulls = arrayOfNulls(arrayOf("a"), 3)
        assertEquals(String::class.java, nulls.javaClass.componentType)
        assertArrayEquals(arrayOf<String?>(null, null, null), nulls)
        checkToIndex(3, 3)
        // A toIndex equal to the size passes, and one more throws with this exact message.
        assertEquals("toIndex (4) is greater than size (3).", runCatching { checkToIndex(4, 3) }.exceptionOrNull()!!.message)
    }
}
