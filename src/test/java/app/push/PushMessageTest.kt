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
        assertEquals("k", push.label)
        assertEquals(3, push.width)
        assertEquals(4, push.height)
        assertEquals("Hi", push.color)
        assertEquals("There", push.template)
        assertEquals(listOf("a.gif"), push.tags)
        assertEquals(app.push2.PushAction.ActionType.URL, push.action!!.type)
        assertEquals("Open", push.buttons!![0].message)
        assertArrayEquals(arrayOf("t1", "t2"), push.buttons!![0].fields)
        assertArrayEquals(arrayOf("t3"), push.buttons!![1].fields)
        assertEquals(ContentLayout.half_width, push.layoutType)
        assertEquals("custom", push.message)
        assertTrue(push.cancelable)
        assertEquals("plain", push.title)
        assertEquals(5, push.duration)

        for ((silent, expected) in listOf(true to true, 1 to true, 0 to false, "no" to false)) {
            assertEquals(expected, PushMessage(JSONObject().put("appKey", "k").put("silent", silent)).cancelable)
        }
        assertEquals(listOf("x", "y"), PushMessage("""{"appKey":"k","gif":["x","y"],"journeyStateId":6}""").tags)
        assertEquals(6, PushMessage("""{"appKey":"k","journeyStateId":6}""").duration)
        // without a context the secured data is not read; without an app key nothing is
        assertNull(PushMessage(payload).title)
        assertNull(PushMessage("""{"title":"x"}""").color)
    }

    @Test
    fun toStringParsesBack() {
        val again = PushMessage(context, PushMessage(context, payload).toString())
        assertEquals("Hi", again.color)
        assertEquals("plain", again.title)
        assertEquals(ContentLayout.half_width, again.layoutType)
        assertArrayEquals(arrayOf("t1", "t2"), again.buttons!![0].fields)
        assertEquals("https://a.example", again.action!!.url)
        assertFalse(again.enabled)
        assertEquals(5, again.duration)
    }
}
