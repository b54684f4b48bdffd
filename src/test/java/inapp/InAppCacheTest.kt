/*
 * Checks that an in-app survives a save to and a load from the database. It also checks the rules
 * displayInAppByCode applies to a stored in-app before reporting it through an InAppCallback. The
 * callback records each outcome as a string in one list, so the final assertion checks both which
 * outcome each call produced and their order.
 */
package inapp

import app.inapp.InAppErrorCode
import app.inapp.InAppErrorModel
import app.inapp.InAppNotification
import listener.InAppCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testing.inAppJson
import testing.storedInApp

@RunWith(RobolectricTestRunner::class)
class InAppCacheTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shared by all calls within a test; each callback method appends one entry, with the error
     * code where there is one.
     */
    private val outcomes = mutableListOf<String>()
    private val callback = object : InAppCallback() {
        override fun onExpired(inApp: InAppNotification, errorModel: InAppErrorModel) { outcomes += "expired ${errorModel.errorCode}" }
        override fun onDismissedForever(inApp: InAppNotification, errorModel: InAppErrorModel) { outcomes += "dismissed ${errorModel.errorCode}" }
        override fun onWasShownManyTimes(inApp: InAppNotification, errorModel: InAppErrorModel) { outcomes += "shown ${errorModel.errorCode}" }
        override fun onWasClickedManyTimes(inApp: InAppNotification, errorModel: InAppErrorModel) { outcomes += "clicked ${errorModel.errorCode}" }
        override fun onLoaded(inApp: InAppNotification) { outcomes += "loaded" }
        override fun onNotFound() { outcomes += "not found" }
    }

    private fun stored(code: String) = storedInApp(context, code)

    @Test
    fun theModelComesBackFromTheDatabaseUnchanged() {
        val parsed = InAppNotification(inAppJson("offer", "http://x/p", shows = 3, clicks = 2, dismissForever = true, showTime = 5))
        // showTime is given in seconds and kept in milliseconds, so 5 becomes 5000.
        assertEquals(5000, parsed.properties.showTime)
        InAppDisplayManager.saveInApp(context, parsed)
        val back = stored("offer")!!
        assertEquals(parsed.schema.toString(), back.schema.toString())
        assertEquals(parsed.properties.toString(), back.properties.toString())
        // The title layout is stored as a JSON string inside the layout object, so it is parsed
        // twice. Its color channels come back as strings.
        assertEquals("""{"size":"14","text":"Hi","color":{"a":"255","b":"30","g":"20","r":"10"}}""",
            org.json.JSONObject(org.json.JSONObject(back.properties.layout.toString()).getString("title")).toString())
        assertTrue(back.properties.layout.toString().contains("backgroundColor"))
        assertEquals(5000, back.properties.showTime)
        assertEquals(5, back.properties.action.actionId)
        // A fresh save starts with zero shows, zero clicks and no dismissed flag.
        assertEquals(listOf(0, 0, null), listOf(back.inAppShow.timesShowed, back.inAppShow.timesClicked, back.inAppShow.wasDismissed))
        assertEquals("v", back.customDataMap["k"])
        // Apart from inAppShow, the stored record serializes exactly as the parsed one.
        assertEquals(parsed.toString(), org.json.JSONObject(back.toString()).apply { remove("inAppShow") }.toString())
        // With only inAppId given, toJson writes just that key besides the four fields removed
        // here before comparing.
        assertEquals("""{"inAppId":7}""", InAppNotification(org.json.JSONObject().put("inAppId", 7)).toJson()
            .apply { listOf("lastVersionId", "showOnce", "cacheTtl", "version").forEach { remove(it) } }.toString())
    }

    @Test
    fun cachedRules() {
        // An unknown code reports not found.
        InAppDisplayManager.displayInAppByCode(context, "none", callback)
        InAppDisplayManager.saveInApp(context, InAppNotification(inAppJson("old", "u", expiredDate = "2020-01-01T00:00:00")))
        InAppDisplayManager.displayInAppByCode(context, "old", callback)
        // An expired in-app is reported and deleted from the database.
        assertNull(stored("old"))

        InAppDisplayManager.saveInApp(context, InAppNotification(inAppJson("twice", "u", shows = 2, clicks = 1)))
        // With a limit of two shows, the first two calls load and each counts a show. The third
        // reports too many shows, leaving the count at 2.
        repeat(3) { InAppDisplayManager.displayInAppByCode(context, "twice", callback) }
        assertEquals(2, stored("twice")!!.inAppShow.timesShowed)
        InAppDisplayManager.saveInApp(context, InAppNotification(inAppJson("clicked", "u", clicks = 1)))
        InAppDisplayManager.incrementClickCount(context, stored("clicked")!!)
        // One recorded click reaches the limit of one, so the display reports too many clicks.
        InAppDisplayManager.displayInAppByCode(context, "clicked", callback)

        InAppDisplayManager.saveInApp(context, InAppNotification(inAppJson("once", "u", dismissForever = true)))
        InAppDisplayManager.displayInAppByCode(context, "once", callback)
        InAppDisplayManager.dismissForever(context, stored("once")!!)
        // After dismissForever, the same code is refused as dismissed for good, although it loaded
        // just before.
        InAppDisplayManager.displayInAppByCode(context, "once", callback)

        assertEquals(listOf("not found", "expired ${InAppErrorCode.INAPP_WAS_EXPIRED}", "loaded", "loaded",
            "shown ${InAppErrorCode.POPUP_WAS_SHOWN_MANY_TIMES}", "clicked ${InAppErrorCode.POPUP_WAS_CLICKED_MANY_TIMES}",
            "loaded", "dismissed ${InAppErrorCode.POPUP_DISMISSED_FOREVER}"), outcomes)
    }
}
