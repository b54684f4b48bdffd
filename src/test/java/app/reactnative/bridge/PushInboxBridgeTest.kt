/*
 * Exercises the push, topic, permission and inbox methods of the React Native module against the
 * local server of BridgeHost, plus the messaging service that receives pushes and token changes.
 * Each test first points the api and inbox urls at that server and sets the app key. The module's
 * requests therefore land there, and the server's device, topic and notification maps can be
 * inspected. Results reach the test as recorded JS callbacks or emitted events, and every
 * asynchronous step is awaited with waitUntil before its assertion.
 */
package app.reactnative.bridge

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import app.support.Preferences
import com.eltavia.services.OblazoFirebaseMessagingService
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.oblazo.reactnative.EltaViaModule
import oblazo.receiver.LocationReceiver
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.BridgeHost
import testing.jsMap
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PushInboxBridgeTest : BridgeHost() {

    @Before
    fun host() {
        Preferences.setApiURL(context, server.url)
        Preferences.setInboxApiURL(context, server.url)
        Preferences.setAppKey(context, "app-key-1")
    }

    /**
     * Waits until registration has stored a device id and sent a device to the server, then
     * returns the device the server holds under that id. It is the server's own record, so later
     * updates show up in it.
     */
    private fun registered(): JSONObject {
        waitUntil { Preferences.getDeviceId(context) != null && server.devices.isNotEmpty() }
        return server.devices.getValue(Preferences.getDeviceId(context))
    }

    @Test
    fun registrationTopicsAndDevice() {
        module.registerForPush(js("registered"), js("error"))
        waitUntil { js.calls.isNotEmpty() }
        val device = registered()
        // The registered callback receives the device as a JSON string whose id matches the
        // server's.
        assertEquals(device.getString("deviceId"), JSONObject(js.named("registered").single()[0] as String).getString("deviceId"))
        // The push token sent to the server is the one FirebaseMessaging reports.
        assertEquals(FirebaseMessaging.getInstance().token.result, device.getString("pushToken"))

        server.topicNames["news"] = "News"
        // The answer lists both topics, even though only news has a name on the server.
        module.subscribeToTopics(Arguments.createArray().apply { pushString("news"); pushString("sport") }, js("subscribed"), js("error"))
        waitUntil { js.named("subscribed").isNotEmpty() }
        assertEquals("[\"news\",\"sport\"]", js.named("subscribed").single()[0])
        // Topics to remove may be given as maps with a code. The answer is the list left after the
        // removal.
        module.unsubscribeFromTopics(Arguments.createArray().apply { pushMap(jsMap("code" to "sport")) }, js("unsubscribed"), js("error"))
        waitUntil { js.named("unsubscribed").isNotEmpty() }
        assertEquals("[\"news\"]", js.named("unsubscribed").single()[0])

        module.getTopics(js("topics"), js("error"))
        waitUntil { js.named("topics").isNotEmpty() }
        // getTopics answers with the name the server set for news.
        assertEquals("News", (js.named("topics").single()[0] as ReadableArray).getMap(0)!!.getString("name"))
        // getDevice answers without any wait, so its map is read right away.
        module.getDevice(js("device"))
        val deviceMap = js.named("device").single()[0] as ReadableMap
        assertEquals(device.getString("deviceId"), deviceMap.getString("deviceId"))
        assertEquals("android", deviceMap.getString("platform"))
        assertTrue(js.named("error").isEmpty())
    }

    @Test
    fun permissionsAreRequestedThenRegistrationAndTrackingStart() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        reactContext.onHostResume(activity)
        // Without granted permissions, the call only asks for notifications and fine location,
        // with request code 50001.
        module.requestPermissions(true)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(50001, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions)

        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_FINE_LOCATION)
        // Once both permissions are granted, the same call registers the device and starts
        // location tracking.
        module.requestPermissions(true)
        registered()
        // FLAG_NO_CREATE returns an existing broadcast PendingIntent or null. A non-null value
        // therefore shows that the location receiver was scheduled under request code 50012.
        assertNotNull(PendingIntent.getBroadcast(context, 50012, Intent(context, LocationReceiver::class.java)
            .setAction("LocationReceiver.Action.LOCATION_UPDATE"), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE))
    }

    /**
     * Builds a server notification whose ids and texts derive from sendingId. It has two buttons:
     * one without an action and one opening a url.
     */
    private fun notification(sendingId: Int, sentAt: String) = JSONObject().put("id", "n$sendingId").put("sentAt", sentAt)
        .put("status", "sent").put("sendingId", sendingId).put("campaignId", 1)
        .put("message", JSONObject().put("title", "T$sendingId").put("body", "B$sendingId").put("data", "d")
            .put("buttons", JSONArray().put(JSONObject().put("label", "No action")).put(JSONObject().put("label", "Go").put("action", JSONObject().put("type", "url").put("url", "https://a.example")))))

    @Test
    fun inboxMethodsAnswerMaps() {
        Preferences.setDeviceId(context, "device-0001")
        Preferences.setExternalId(context, "external-id-1")
        module.fetchInbox(null, js("inbox"), js("error"))
        // With no notifications, the inbox call fails with this message instead of answering an
        // empty list.
        waitUntil { js.named("error").isNotEmpty() }
        assertEquals("There are no more messages on Inbox", js.named("error").single()[0])

        // Adds three notifications with rising send times; the newest, 3, comes first in the
        // answer.
        for (i in 1..3) server.addNotification("device-0001", notification(i, "2026-01-0${i}T10:00:00Z"))
        // Counts the callbacks of a name before invoking, waits for one more, and returns the
        // first argument of the newest. This lets the same callback name be reused.
        fun call(name: String, invoke: () -> Unit): ReadableMap? { val n = js.named(name).size; invoke(); waitUntil { js.named(name).size > n }; return js.named(name).last().firstOrNull() as ReadableMap? }

        val inbox = call("inbox") { module.fetchInbox(null, js("inbox"), js("error")) }!!
        assertEquals(3, inbox.getInt("count"))
        val first = inbox.getArray("notifications")!!.getMap(0)!!
        assertEquals("T3", first.getMap("message")!!.getString("title"))
        assertEquals("B3", first.getMap("message")!!.getString("body"))
        val buttons = first.getMap("message")!!.getArray("buttons")!!
        // The button without an action still appears in the answer, in its original order.
        assertEquals(listOf("No action", "Go"), (0 until buttons.size()).map { buttons.getMap(it)!!.getString("label") })
        assertEquals("https://a.example", buttons.getMap(1)!!.getMap("action")!!.getString("url"))

        // All three notifications are counted as sent.
        assertEquals(3, call("counters") { module.fetchCounters(null, js("counters"), js("error")) }!!.getInt("sent"))
        assertEquals("n2", call("item") { module.fetchNotification(jsMap("sendingId" to 2), js("item"), js("error")) }!!.getString("id"))
        // Updating a status answers with the changed notification.
        assertEquals("click", call("item") { module.updateNotificationStatus(jsMap("sendingId" to 2, "status" to "click"), js("item"), js("error")) }!!.getString("status"))
        call("edited") { module.fetchNotificationsByIds(jsMap("sendingIdList" to Arguments.createArray().apply { pushInt(1); pushInt(3) }, "status" to "deleted"), js("edited"), js("error")) }
        // Notifications 1 and 3 were marked deleted through the id list, while 2 keeps the click
        // status set before.
        assertEquals(listOf("deleted", "click", "deleted"), server.notifications.getValue("device-0001").map { it.getString("status") })
        module.fetchInboxStatus(js("page"), js("error"))
        // fetchInboxStatus reports the same no-more-messages error, the second error this test
        // sees.
        waitUntil { js.named("error").size == 2 }
        assertEquals("There are no more messages on Inbox", js.named("error").last()[0])
    }

    @Test
    fun receivedPushesAreShownAndEmitted() {
        val events = mutableListOf<Pair<String, Any?>>()
        // Collects every event the module emits to JS, with its name and data.
        reactContext.addEventListener { name, data -> events += name to data }
        val push = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("appKey", "app-key-1").putExtra("id", "5")
            .putExtra("title", "Sale").putExtra("body", "Today only").putExtra("action", """{"type":"url","url":"https://a.example"}""")
            .putExtra("buttons", """[{"label":"Open","action":{"type":"url","url":"https://a.example/b"}},{"label":"Later","action":{"type":"no_action"}}]""")
        // The service is driven by a messaging event intent whose extras form the push data, with
        // nested JSON passed as strings.
        Robolectric.buildService(OblazoFirebaseMessagingService::class.java, push).create().startCommand(0, 1)
        val shown = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Sale", shadowOf(shown).contentTitle)
        assertEquals("Today only", shadowOf(shown).contentText)
        // Each button becomes a notification action, including the one whose action is no_action.
        assertEquals(listOf("Open", "Later"), shown.actions.map { it.title.toString() })
        val emitted = events.single()
        assertEquals(EltaViaModule.PUSH_EVENT, emitted.first)
        assertEquals("Sale", (emitted.second as ReadableMap).getString("title"))
        assertEquals(2, (emitted.second as ReadableMap).getArray("buttons")!!.size())

        val silent = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("appKey", "app-key-1").putExtra("silent", "true")
        Robolectric.buildService(OblazoFirebaseMessagingService::class.java, silent).create().startCommand(0, 2)
        // A silent push still emits an event to JS but adds no notification.
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.size)
        assertEquals(2, events.size)

        // a new token reaches the device on the server
        module.registerPush()
        val device = registered()
        // The token read after deleteToken is handed to the service as a new-token event. The wait
        // passes once the server's device record carries that token.
        FirebaseMessaging.getInstance().deleteToken()
        val token = FirebaseMessaging.getInstance().token.result
        Robolectric.buildService(OblazoFirebaseMessagingService::class.java,
            Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra(FirebaseMessagingService.EXTRA_TOKEN, token)).create().startCommand(0, 3)
        waitUntil { device.getString("pushToken") == token }
    }
}
