/*
 * Drives the in-app methods of the React Native module through BridgeHost, which supplies the
 * module, a react context, a local server and a recorder of JS callbacks. Server pages and in-app
 * definitions are registered before each call. Because the module answers asynchronously, each
 * test waits with waitUntil for the recorded callbacks before asserting. In-apps are read back
 * from the database through storedInApp to check what the JS calls saved.
 */
package app.reactnative.bridge

import android.app.Activity
import android.widget.ImageButton
import app.inapp.InAppNotification
import app.support.Preferences
import com.facebook.react.bridge.ReadableMap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import sdk.config.SliderScript
import testing.BridgeHost
import testing.PAGE
import testing.inAppJson
import testing.storedInApp
import testing.jsMap
import testing.settle
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class InAppBridgeTest : BridgeHost() {

    @Before
    fun host() {
        // Every test serves the same page under offer and fixes the device id from which the
        // external id is derived.
        server.pages["offer"] = PAGE
        Preferences.setDeviceId(context, "device-0001")
    }

    /**
     * Every in-app request passes the app key and points its domain at the local server.
     */
    private fun params(code: String) = jsMap("inAppCode" to code, "appKey" to "app-key-1", "domainInApp" to server.url)

    private fun stored(code: String) = storedInApp(context, code)

    @Test
    fun initAnswersTheInAppThenItsLimit() {
        server.inApps["offer"] = inAppJson("offer", server.url + "/pages/offer", shows = 2)
        // This first init carries no in-app code and only sets the app key; the next three ask for
        // offer.
        module.init(jsMap("appKey" to "app-key-1"), js("ok"), js("error"))
        repeat(3) {
            module.init(params("offer"), js("ok"), js("error"))
            // Each request is awaited before the next, so the call list grows by one per turn and
            // the order of the answers is fixed.
            waitUntil { js.calls.size == it + 1 }
        }
        // Of the three requests, the first answer comes from the server with its schema and the
        // second from the cache with inAppId 7. The third fails, because shows = 2 allows only
        // two.
        val (fetched, cached) = js.named("ok").map { it[0] as ReadableMap }
        assertEquals("offer", fetched.getMap("schema")!!.getString("code"))
        assertEquals(7, cached.getInt("inAppId"))
        val error = js.named("error").single()[0] as ReadableMap
        // The bridge reports too many shows as error code 2302 with this message.
        assertEquals(2302, error.getInt("errorCode"))
        assertEquals("Popup was shown many times", error.getString("errorMessage"))
        // the external id is the HMAC of the device id under the app key
        assertEquals(app.support.DeviceUtils.computeHmac("HmacSHA256", "app-key-1", "device-0001"), Preferences.getExternalId(context))
    }

    @Test
    fun showInAppViewReportsToJs() {
        server.inApps["offer"] = inAppJson("offer", server.url + "/pages/offer")
        // A resumed activity is handed to the react context before the popup is shown.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        reactContext.onHostResume(activity)
        module.showInAppView(params("offer"), js("pageStart"), js("pageFinish"), js("open"), js("close"), js("back"), js("error"),
            js("showError"), js("actionError"), js("dismissError"), js("action"), js("receivedError"))
        waitUntil { js.named("open").isNotEmpty() }
        val popup = shadowOf(context).latestPopupWindow
        val webView = popup.contentView!!.findViewById<android.webkit.WebView>(sdk.config.ViewIds.webView)!!
        // The page's JavaScript interface is added only once the view has loaded, so the test
        // waits for it. It then calls onClick by reflection, as a tap in the page would.
        waitUntil { shadowOf(webView).getJavascriptInterface("OblazoInApp") != null }
        val page = shadowOf(webView).getJavascriptInterface("OblazoInApp")
        page.javaClass.getMethod("onClick").apply { isAccessible = true }.invoke(page)
        waitUntil { js.named("action").isNotEmpty() }
        popup.contentView!!.findViewById<ImageButton>(sdk.config.ViewIds.closeButton)!!.performClick()
        // Only open, action and close reach JS in this run, in that order.
        assertEquals(listOf("open", "action", "close"), js.calls.map { it.first })
    }

    @Test
    fun fetchUrlContentRenamesTheClickHandler() {
        module.fetchUrlContent(server.url + "/pages/offer", js("content"))
        waitUntil { js.calls.isNotEmpty() }
        val content = js.named("content").single()[0] as String
        // The fetched content has the page's click handler call renamed and the slider script
        // appended at the end.
        assertEquals(PAGE.replace("OblazoInApp.onClick", "Oblazo.onClick") + SliderScript.getScript(), content)
    }

    /**
     * Builds the map JS would pass for an in-app. Only the code, the number of shows and
     * dismissForever vary between calls; the expiry is far in the future.
     */
    private fun inAppMap(code: String, shows: Int, dismissForever: Boolean) = jsMap(
        "inAppId" to 9, "lastVersionId" to 1, "showOnce" to false, "version" to 4, "expiredDate" to "2099-01-01T00:00:00",
        "schema" to jsMap("code" to code, "width" to 300, "height" to 250),
        "properties" to jsMap("numberOfShows" to shows, "numberOfClicks" to 0, "dismissForever" to dismissForever, "showTime" to 0,
            "contentUrl" to server.url + "/pages/offer", "action" to jsMap("type" to "url", "url" to "https://shop.example/a"), "layout" to jsMap()))

    @Test
    fun actionsAndStoredChangesFromJs() {
        module.updateInApp(inAppMap("js", 3, true))
        assertEquals(3, stored("js")!!.properties.numberOfShows)
        assertEquals(4, stored("js")!!.version)
        // A second update with the same code replaces the stored show count rather than adding
        // another record.
        module.updateInApp(inAppMap("js", 5, true))
        assertEquals(5, stored("js")!!.properties.numberOfShows)

        module.performInAppAction(jsMap("inApp" to inAppMap("js", 5, true), "action" to jsMap("type" to "url", "url" to "https://shop.example/b")))
        val trampoline = shadowOf(context).nextStartedActivity
        // The action starts a trampoline activity whose extra holds the url intent. The url comes
        // from the action argument, not from the in-app's own action.
        assertEquals("https://shop.example/b", trampoline.getParcelableExtra("StatisticInAppService.EXTRA_INTENT_ACTION", android.content.Intent::class.java)!!.dataString)
        assertEquals(true, stored("js")!!.inAppShow.wasDismissed) // hidden: closed for good

        module.updateInApp(inAppMap("other", 0, true))
        module.hideInApp(inAppMap("other", 0, false))
        // Hiding with dismissForever false leaves the dismissed flag unset.
        assertEquals(null, stored("other")!!.inAppShow.wasDismissed)
        reactContext.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
        module.showInAppFromParams(inAppMap("other", 0, true))
        // Showing from params with dismissForever true sets the dismissed flag right away.
        assertEquals(true, stored("other")!!.inAppShow.wasDismissed)
        waitUntil { shadowOf(context).latestPopupWindow?.isShowing == true }
        settle()
        // settle lets pending work finish, so the empty call list shows that showing from params
        // sends nothing to JS.
        assertTrue(js.calls.isEmpty())
    }
}
