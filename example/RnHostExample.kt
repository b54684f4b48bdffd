/*
 * Plays a React Native host in a JVM test. A local SDK server is seeded with a page and an in-app
 * under "welcome", and both API URLs and the app key in the preferences point at it. The module
 * from the package is then driven one call at a time. Each call hands out named callbacks that
 * print their arguments, then blocks until one of them has run, so later steps can rely on earlier
 * ones. Nothing is asserted; the run only shows what JavaScript would receive.
 */
package example

import android.app.Activity
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.oblazo.reactnative.EltaViaModule
import app.reactnative.bridge.OblazoPackage
import app.support.Preferences
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sdkserver.SdkServer
import testing.PAGE
import testing.inAppJson
import testing.jsMap
import testing.waitUntil

/**
 * The host's part, as a React Native app would play it, under Robolectric: the SDK's server stand-in is started and
 * seeded, the bridge context is built over the application, the module comes from OblazoPackage, and a few of its
 * methods are called the way JavaScript calls them, printing what each callback receives.
 */
@RunWith(RobolectricTestRunner::class)
class RnHostExample {
    /**
     * Answers still awaited: call adds one and whichever callback fires subtracts one, so each
     * call expects exactly one of its success or error callbacks to run.
     */
    private var pending = 0

    private fun js(name: String) = Callback { args -> println("JS $name <- ${args.toList()}"); pending-- }

    private fun call(description: String, invoke: () -> Unit) {
        println("JS -> $description")
        pending++
        invoke()
        // Waits up to 10,000 ms for pending to reach 0, which keeps the calls strictly in order.
        waitUntil(10_000) { pending == 0 }
    }

    @Test
    fun run() {
        SdkServer().use { server ->
            server.pages["welcome"] = PAGE
            server.inApps["welcome"] = inAppJson("welcome", server.url + "/pages/welcome")
            val application = RuntimeEnvironment.getApplication()
            Preferences.setApiURL(application, server.url)
            Preferences.setInboxApiURL(application, server.url)
            Preferences.setAppKey(application, "example-app-key")

            val reactContext = ReactApplicationContext(application)
            // The context is resumed with a created, started and resumed activity before the
            // module is made, so calls that need a current activity find one.
            reactContext.onHostResume(Robolectric.buildActivity(Activity::class.java).setup().get())
            reactContext.addEventListener { name, data -> println("JS event $name <- $data") }
            // single() throws unless the package creates exactly one module.
            val module = OblazoPackage().createNativeModules(reactContext).single() as EltaViaModule
            println("native module: ${module.getName()}")

            call("registerForPush") { module.registerForPush(js("registered"), js("error")) }
            // Read only after registerForPush has answered; !! throws if no device id was stored,
            // and the notification below is added under that id.
            val deviceId = Preferences.getDeviceId(application)!!
            server.addNotification(deviceId, JSONObject().put("id", "n1").put("sentAt", "2026-01-01T10:00:00Z")
                .put("status", "sent").put("sendingId", 1).put("message", JSONObject().put("title", "Welcome").put("body", "Hello")))
            call("subscribeToTopics") { module.subscribeToTopics(Arguments.createArray().apply { pushString("news") }, js("subscribed"), js("error")) }
            // The inAppCode matches the key the in-app was seeded under, and domainInApp points at
            // the local server.
            call("init welcome") { module.init(jsMap("inAppCode" to "welcome", "appKey" to "example-app-key", "domainInApp" to server.url), js("inApp"), js("error")) }
            call("fetchUrlContent") { module.fetchUrlContent(server.url + "/pages/welcome", js("content")) }
            call("fetchInbox") { module.fetchInbox(null, js("inbox"), js("error")) }
            call("fetchCounters") { module.fetchCounters(null, js("counters"), js("error")) }
            call("getDevice") { module.getDevice(js("device")) }
        }
    }
}
