/*
 * Drives in-app messages end to end against a local SdkServer under Robolectric. The server serves
 * an in-app definition and its HTML page, and the SDK fetches it, stores it and shows it. A
 * listener records every callback as a short string in events, and each test waits on that list,
 * so assertions check the order and content of callbacks rather than internal state. The first
 * test follows a popup from fetch through show, close and refusals. The second checks a show
 * limit. The third renders into a caller-owned WebView and follows a click through
 * HiddenInAppActivity and StatisticInAppService to the statistics endpoint and a browser intent.
 */
package inapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import app.inapp.InAppDisplay
import app.inapp.InAppErrorModel
import app.inapp.InAppNotification
import app.support.Preferences
import com.oblazo.android.inapp.HiddenInAppActivity
import com.oblazo.android.inapp.services.StatisticInAppService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import sdk.config.InAppService
import sdk.config.SdkConfig
import sdkserver.SdkServer
import testing.PAGE
import testing.inAppJson
import testing.storedInApp
import testing.waitUntil
import ti.InAppListener
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class InAppDisplayTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = SdkServer()
    /**
     * Ordered record of listener callbacks. Tests compare against it by index and by size, so each
     * callback must append exactly one entry.
     */
    private val events = mutableListOf<String>()
    private val listener = object : InAppListener() {
        override fun onLoad(inApp: InAppNotification?) { events += "load" }
        override fun onShow(code: String?, view: WebView?) { events += "show $code" }
        override fun onShowTimeEnd(code: String?, view: WebView?, time: Int) { events += "end $time" }
        override fun onClosed() { events += "closed" }
        override fun onAction(inApp: InAppNotification?) { events += "action" }
        // The !! makes a refusal that comes without an error model throw instead of being
        // recorded. The error code text, such as POPUP_DISMISSED_FOREVER, is what the assertions
        // match.
        override fun onShowError(inApp: InAppNotification?, errorModel: InAppErrorModel?) { events += "refused ${errorModel!!.errorCode}" }
        override fun onError(code: String?, view: WebView?, message: String?) { events += "error $message" }
    }

    /**
     * Every test points the SDK at the local server through preferences and registers the offer
     * page, so any in-app whose URL ends in /pages/offer can be fetched.
     */
    @Before
    fun configure() {
        Preferences.setAppKey(context, "app-key-1")
        Preferences.setApiURL(context, server.url)
        server.pages["offer"] = PAGE
    }

    @After
    fun stop() = server.close()

    /**
     * Reads the in-app as the SDK persisted it, or null when nothing is stored under that code.
     */
    private fun stored(code: String) = storedInApp(context, code)

    @Test
    fun popupIsFetchedStoredShownAndClosed() {
        // dismissForever = true makes a close permanent, and the refused second show below depends
        // on it.
        server.inApps["offer"] = inAppJson("offer", server.url + "/pages/offer", dismissForever = true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)!!.rootView
        val config = SdkConfig.Builder("app-key-1").getConfig()
        // The show is asynchronous and returns before the fetch, so the test waits for the show
        // callback instead of asserting right away.
        InAppService.showInApp(config, activity, root, "offer", null, false, listener)
        waitUntil { events.contains("show offer") }
        assertTrue(stored("offer") != null)

        // Robolectric keeps the last PopupWindow created for the application, which is where
        // showInApp puts the in-app.
        val popup = shadowOf(context).latestPopupWindow
        assertTrue(popup.isShowing)
        val webView = popup.contentView!!.findViewById<WebView>(sdk.config.ViewIds.webView)
        waitUntil { shadowOf(webView).lastLoadDataWithBaseURL != null }
        val html = shadowOf(webView).lastLoadDataWithBaseURL.data
        // The plain WebView path in the third test loads PAGE unchanged. In the popup path, the
        // markup must contain a full-size style and no doctype.
        assertTrue(html.contains("width:100%;height:100%") && !html.contains("<!DOCTYPE html>"))
        assertEquals(listOf("load", "show offer"), events)

        // Closing through the button dismisses the popup and marks the stored record as dismissed.
        // Because of dismissForever, the next show of the same code is refused, which makes the
        // refusal the fourth event.
        popup.contentView!!.findViewById<ImageButton>(sdk.config.ViewIds.closeButton)!!.performClick()
        assertFalse(popup.isShowing)
        assertEquals(true, stored("offer")!!.inAppShow.wasDismissed)
        InAppService.showInApp(config, activity, root, "offer", null, false, listener)
        waitUntil { events.size == 4 }
        assertEquals("refused POPUP_DISMISSED_FOREVER", events[3])

        // A code the server does not know ends in onError with the message "not found" as the
        // fifth event, with no load or show before it.
        InAppService.showInApp(config, activity, root, "unknown", null, false, listener)
        waitUntil { events.size == 5 }
        assertEquals("error not found", events[4])

        // content that cannot be fetched closes the popup and is reported
        server.inApps["gone"] = inAppJson("gone", server.url + "/pages/gone")
        InAppService.showInApp(config, activity, root, "gone", null, false, listener)
        // Three events arrive here because load and show fire before the page fetch fails. The
        // error message then carries the page URL.
        waitUntil { events.size == 8 }
        assertEquals(listOf("load", "show gone", "error ${server.url}/pages/gone"), events.drop(5))
        assertFalse(shadowOf(context).latestPopupWindow.isShowing)
    }

    @Test
    fun aShowLimitCountsTheShowAfterTheFetch() {
        // shows = 2 caps the in-app at two displays. The loop waits for each show count before the
        // next call, so the calls never overlap.
        server.inApps["offer"] = inAppJson("offer", server.url + "/pages/offer", shows = 2)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = activity.findViewById<View>(android.R.id.content)!!.rootView
        val config = SdkConfig.Builder("app-key-1").getConfig()
        for (shows in 1..2) {
            InAppService.showInApp(config, activity, root, "offer", null, false, listener)
            waitUntil { events.count { it == "show offer" } == shows }
        }
        // The third call is refused with POPUP_WAS_SHOWN_MANY_TIMES, and the show count stays at
        // two.
        InAppService.showInApp(config, activity, root, "offer", null, false, listener)
        waitUntil { events.last().startsWith("refused") }
        assertEquals("refused POPUP_WAS_SHOWN_MANY_TIMES", events.last())
        assertEquals(2, events.count { it == "show offer" })
    }

    @Test
    fun showIntoAWebViewAndRunTheAction() {
        // showTime = 2 produces onShowTimeEnd with 2000 once the main looper is advanced two
        // seconds below.
        server.inApps["offer"] = inAppJson("offer", server.url + "/pages/offer", showTime = 2)
        // getInApp only fetches and stores, so onLoaded's "fetched" is the only event so far. The
        // stored copy is then handed to InAppDisplay.show.
        InAppService.getInApp(context, "offer", object : listener.InAppLoadCallback(context) {
            override fun onLoaded(inApp: InAppNotification) { events += "fetched" }
        })
        waitUntil { events == listOf("fetched") }
        val inApp = stored("offer")!!
        val webView = WebView(context)
        // Showing into an existing WebView fires load then show, and loads PAGE unchanged.
        InAppDisplay.show(context, webView, inApp, listener)
        waitUntil { events.size == 3 }
        assertEquals(PAGE, shadowOf(webView).lastLoadDataWithBaseURL.data)
        assertEquals(listOf("fetched", "load", "show offer"), events)
        // content that cannot be fetched is reported instead of rendered
        val blank = WebView(context)
        InAppDisplay.show(context, blank, InAppNotification(inAppJson("gone", server.url + "/pages/gone")), listener)
        waitUntil { events.size == 4 }
        // removeAt takes the error out of events, so the later events.last() checks see only
        // callbacks from the first WebView.
        assertEquals("error ${server.url}/pages/gone", events.removeAt(3))
        assertEquals(null, shadowOf(blank).lastLoadDataWithBaseURL)
        // Advancing the main looper two seconds lets the show timer fire: a showTime of 2 becomes
        // onShowTimeEnd with 2000.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals("end 2000", events.last())

        // the page's OblazoInApp.onClick runs the in-app's action through HiddenInAppActivity
        val page = shadowOf(webView).getJavascriptInterface("OblazoInApp")
        // The bridge method is invoked by reflection, as the page's script would call it.
        // isAccessible is set so the call works whatever the visibility of the bridge class.
        page.javaClass.getMethod("onClick").apply { isAccessible = true }.invoke(page)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("action", events.last())
        // The action does not run directly. The next started activity is the HiddenInAppActivity
        // trampoline, carrying in-app id 7 under the StatisticInAppService extra key.
        val trampoline = shadowOf(context).nextStartedActivity
        assertEquals(HiddenInAppActivity::class.java.name, trampoline.component!!.className)
        assertEquals(7, trampoline.getIntExtra("StatisticInAppService.EXTRA_INAPP_ID", 0))

        // Registers an exported activity that handles https VIEW intents, so the url action has an
        // activity to resolve to.
        val browser = android.content.ComponentName("com.example.browser", "com.example.browser.Main")
        shadowOf(context.packageManager).addOrUpdateActivity(android.content.pm.ActivityInfo().apply {
            packageName = browser.packageName; name = browser.className; exported = true
            applicationInfo = android.content.pm.ApplicationInfo().apply { packageName = browser.packageName }
        })
        shadowOf(context.packageManager).addIntentFilterForActivity(browser,
            android.content.IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https"); addCategory(Intent.CATEGORY_DEFAULT) })
        // Running the trampoline counts the click on the stored in-app and starts
        // StatisticInAppService. That service then posts a version 2 "url" statistic and opens the
        // action URL.
        Robolectric.buildActivity(HiddenInAppActivity::class.java, trampoline).setup()
        assertEquals(1, stored("offer")!!.inAppShow.timesClicked)
        val statistic = shadowOf(context).nextStartedService
        assertEquals(StatisticInAppService::class.java.name, statistic.component!!.className)
        Robolectric.buildService(StatisticInAppService::class.java, statistic).create().startCommand(0, 1)
        waitUntil { server.statistics.isNotEmpty() }
        assertEquals("url", server.statistics[0].getString("action"))
        assertEquals(2, server.statistics[0].getInt("version"))
        assertEquals("https://shop.example/offer", shadowOf(context).nextStartedActivity.dataString)
    }
}
