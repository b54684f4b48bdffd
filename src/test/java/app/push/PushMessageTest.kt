/*
 * Checks how PushMessage parses a push payload given as a JSON string or object, with or without a
 * context, and that its toString output parses back to the same values. The shared payload holds
 * each key in the form under test: topics as an array or a single string, silent as the text TRUE,
 * and ids as strings or numbers.
 */
package app.push

import app.push2.ContentLayout
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {
    private val context = RuntimeEnvironment.getApplication()

    private val payload = """{"appKey":"k","id":3,"title":"Hi","body":"There","icon":"ic","image":"img.png",
        "gif":"a.gif","isDisposable":false,"action":{"type":"url","url":"https://a.example"},
        "buttons":[{"label":"Open","action":{"type":"app"},"topics":["t1","t2"]},{"label":"Later","topics":"t3"}],
        "layout":"half_width","data":"custom","silent":"TRUE","securedData":"plain","sendingId":"11",
        "campaignId":"12","pushId":4,"journeyStateId":"5"}"""

    @Test
    fun parsesEveryKeyForm() {
        val push = PushMessage(context, payload)
        assertEquals("k", push.appKey)
        assertEquals(3, push.id)
        // The id and pushId come from separate keys, giving 3 and 4.
        assertEquals(4, push.pushId)
        assertEquals("Hi", push.title)
        assertEquals("There", push.body)
        assertEquals(listOf("a.gif"), push.gifs)
        assertEquals(app.push2.PushAction.ActionType.URL, push.action!!.type)
        assertEquals("Open", push.buttons!![0].label)
        assertArrayEquals(arrayOf("t1", "t2"), push.buttons!![0].topics)
        assertArrayEquals(arrayOf("t3"), push.buttons!![1].topics)
        assertEquals(ContentLayout.half_width, push.layoutType)
        assertEquals("custom", push.data)
        assertTrue(push.silent)
        assertEquals("plain", push.securedData)
        // journeyStateId is read from the string "5" into the number 5.
        assertEquals(5, push.journeyStateId)

        // silent accepts a boolean, the number 1 or the text true in any case. 0 and other text
        // give false.
        for ((silent, expected) in listOf(true to true, 1 to true, 0 to false, "no" to false)) {
            assertEquals(expected, PushMessage(JSONObject().put("appKey", "k").put("silent", silent)).silent)
        }
        // A gif given as an array keeps every entry in order, while the single string in the
        // payload becomes a one-item list.
        assertEquals(listOf("x", "y"), PushMessage("""{"appKey":"k","gif":["x","y"],"journeyStateId":6}""").gifs)
        assertEquals(6, PushMessage("""{"appKey":"k","journeyStateId":6}""").journeyStateId)
        // without a context the secured data is not read; without an app key nothing is
        assertNull(PushMessage(payload).securedData)
        assertNull(PushMessage("""{"title":"x"}""").title)
    }

    @Test
    fun toStringParsesBack() {
        // The round trip goes through toString, so every field asserted here must be written by
        // toString in a form the string constructor reads. That includes the topics array and the
        // nested action.
        val again = PushMessage(context, PushMessage(context, payload).toString())
        assertEquals("Hi", again.title)
        assertEquals("plain", again.securedData)
        assertEquals(ContentLayout.half_width, again.layoutType)
        assertArrayEquals(arrayOf("t1", "t2"), again.buttons!![0].topics)
        assertEquals("https://a.example", again.action!!.url)
        // isDisposable false in the payload stays false after the round trip.
        assertFalse(again.isDisposable)
        assertEquals(5, again.journeyStateId)
    }
}
