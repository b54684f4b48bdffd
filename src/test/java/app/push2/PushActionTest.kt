/*
 * Checks how PushAction reads its type, topics and destroy flag from a JSON string or object, and
 * what Intent it builds for each action type. The intent tests run against the Robolectric
 * application. One of them stores a default activity in Preferences first, which the app type uses
 * when no link is given.
 */
package app.push2

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import app.support.Preferences
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushActionTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun parsesStringObjectAndTopicForms() {
        val fromString = PushAction("""{"type":"url","url":"https://a.example","topics":"news"}""")
        assertEquals(PushAction.ActionType.URL, fromString.type)
        assertArrayEquals(arrayOf("news"), fromString.topics)
        // With no destroy key the action counts as destroyable.
        assertTrue(fromString.isDestroyable)

        val fromObject = PushAction(JSONObject().put("type", "call").put("call", "123").put("topics", "[\"a\",5]"))
        // Topics given as the text of a JSON array are parsed, and the number 5 becomes the string
        // "5".
        assertArrayEquals(arrayOf("a", "5"), fromObject.topics)
        // An unknown type and a null object both become APP, but an object with no type key leaves
        // the type null.
        assertEquals(PushAction.ActionType.APP, PushAction(JSONObject().put("type", "other")).type)
        assertEquals(PushAction.ActionType.APP, PushAction(null).type)
        assertNull(PushAction(JSONObject()).type)
        // An action with no type serializes to the destroy flag alone; its url is not written.
        assertEquals("""{"destroy":true}""", PushAction(JSONObject().put("url", "https://a.example")).toString())
        // toJson writes the topics as an array string that parses back
        assertArrayEquals(arrayOf("a", "5"), PushAction(fromObject.toJson()).topics)
    }

    @Test
    fun destroyIsFalseOnlyForFalseValues() {
        // Boolean false, 0 and the text no or FALSE all count as false; true, 1 and the text true
        // count as true.
        for (v in listOf<Any>(false, 0, "no", "FALSE")) assertFalse("$v", PushAction(JSONObject().put("destroy", v)).isDestroyable)
        for (v in listOf<Any>(true, 1, "true")) assertTrue("$v", PushAction(JSONObject().put("destroy", v)).isDestroyable)
    }

    private fun intent(json: String): Intent? = PushAction(json).toIntent(context)

    @Test
    fun toIntentForEachType() {
        // For the app type, a link given under app becomes the intent data.
        assertEquals("myapp://open/1", intent("""{"type":"app","app":"myapp://open/1"}""")!!.data.toString())

        Preferences.setDefaultActivity(context, "android.app.Activity")
        assertEquals("android.app.Activity", intent("""{"type":"app"}""")!!.component!!.className)

        assertEquals("https://a.example", intent("""{"type":"url","url":"https://a.example"}""")!!.data.toString())
        // A url equal to the text null gives no intent at all.
        assertNull(intent("""{"type":"url","url":"null"}"""))

        val call = intent("""{"type":"call","call":" 555 "}""")!!
        assertEquals(Intent.ACTION_DIAL, call.action)
        // The number is trimmed before it goes into the tel: data, so " 555 " dials 555.
        assertEquals("tel:555", call.data.toString())

        assertEquals("https://m.example/app", intent("""{"type":"market","market":"https://m.example/app"}""")!!.data.toString())
        // no market app on the device: the web store address
        assertEquals("https://play.google.com/store/apps/details?id=null", intent("""{"type":"market"}""")!!.data.toString())

        val share = intent("""{"type":"share","share":"hi"}""")!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("hi", share.getStringExtra(Intent.EXTRA_TEXT))

        val wallet = intent("""{"type":"wallet","wallet":"https://w.example/p.pkpass"}""")!!
        assertEquals("https://w.example/p.pkpass", wallet.data.toString())
        // The wallet intent carries the pass address as its data and sets no MIME type.
        assertNull(wallet.type)

        // no_action and a missing type both give no intent.
        assertNull(intent("""{"type":"no_action"}"""))
        assertNull(intent("""{"url":"https://a.example"}"""))
    }
}
