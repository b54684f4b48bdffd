/*
 * Checks how an SdkConfig reaches persistent state and what depends on it. applySettings writes
 * preferences; the location helper and the boot receiver arm a LocationReceiver PendingIntent;
 * UserFieldsSender round-trips customer fields and channels with the local SdkServer.
 * locationUpdates probes for that PendingIntent without creating it, so null means updates are not
 * armed and non-null means they are. The user-fields test chains calls through one callback and
 * counts its answers, so each step waits for exactly one more reply.
 */
package inapp

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import app.inapp.callback.CustomerFieldsCallback
import app.inapp.callback.InAppMessageCallback
import app.inapp.view.CustomerField
import app.inapp.view.InAppMessageView
import app.push2.ErrorModel
import app.push2.LogLevel
import app.push2.MessageType
import app.support.Preferences
import com.oblazo.android.inapp.receivers.InAppBootReceiver
import oblazo.receiver.LocationReceiver
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdk.config.SdkConfig
import sdkserver.SdkServer
import testing.waitUntil
import userfields.UserFieldsSender

@RunWith(RobolectricTestRunner::class)
class InAppSetupTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = SdkServer()

    @After
    fun stop() = server.close()

    /**
     * FLAG_NO_CREATE makes getBroadcast return null unless a matching PendingIntent already
     * exists. Request code 50012, the receiver class and the action must all match what the SDK
     * registers, or the probe always reads null.
     */
    private fun locationUpdates(): PendingIntent? = PendingIntent.getBroadcast(context, 50012,
        Intent(context, LocationReceiver::class.java).setAction("LocationReceiver.Action.LOCATION_UPDATE"),
        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)

    /**
     * A single config with every location and permission option set, so each test compares
     * preferences and requested permissions against known values.
     */
    private fun config() = SdkConfig.Builder("app-key-1").setLevel(LogLevel.WARNING).setInAppApiUrl(server.url).getConfig().apply {
        setDefaultActivity("com.example.Main"); setProductName("shop"); setServiceSyncTime(6); setMaintenanceStart("01:00")
        setLocationEnabled(true); setFineLocationEnabled(true); setCallPhoneEnabled(true); setLocationDistance(250); setLocationUpdateMinutes(15)
    }

    @Test
    fun applySettingsWritesThePreferences() {
        // applySettings copies the config into Preferences, and the getters below read it back.
        // The API URL read back is the one given to setInAppApiUrl.
        config().applySettings(context)
        assertEquals("app-key-1", Preferences.getAppKey(context))
        assertEquals(server.url, Preferences.getApiURL(context))
        assertEquals(LogLevel.WARNING, Preferences.getLogLevel(context))
        assertEquals("com.example.Main", Preferences.getDefaultActivity(context))
        assertEquals("shop", Preferences.getProductName(context))
        assertEquals(6, Preferences.getServiceSyncTime(context))
        assertEquals("01:00", Preferences.getMaintenanceStart(context))
        assertEquals(250, Preferences.getLocationDistance(context))
        assertEquals(15, Preferences.getLocationUpdateMinutes(context))
        // a stored sync time and product name are kept
        SdkConfig.Builder("app-key-2").getConfig().apply { setServiceSyncTime(1); setProductName("other") }.applySettings(context)
        assertEquals(6, Preferences.getServiceSyncTime(context))
        assertEquals("shop", Preferences.getProductName(context))
    }

    @Test
    fun locationPermissionsAndUpdates() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With nothing granted, the helper requests fine location and call phone together, in that
        // order, because both are enabled in config(). It does not arm location updates.
        InAppLocationHelper.checkLocationPermissions(activity, config())
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertNull(locationUpdates())

        // Once fine location is granted and an update interval of 15 minutes is stored, the same
        // call arms the location updates PendingIntent.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Preferences.setLocationUpdateMinutes(context, 15)
        InAppLocationHelper.checkLocationPermissions(activity, config())
        assertNotNull(locationUpdates())
    }

    @Test
    fun bootRestoresLocationUpdates() {
        fun boot() = InAppBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With permission but no applied settings, boot leaves updates off. After applySettings
        // the same boot arms them, so boot works from persisted settings rather than from a live
        // config.
        boot()
        assertNull(locationUpdates())
        config().applySettings(context)
        boot()
        assertNotNull(locationUpdates())

        // the bridge's stored configuration comes first
        locationUpdates()!!.cancel()
        // A saved config with location disabled keeps boot from arming updates, even though the
        // preferences written by applySettings still enable them.
        app.inapp.utils.ConfigStorage.save(context, config().apply { setLocationEnabled(false) })
        boot()
        assertNull(locationUpdates())
        app.inapp.utils.ConfigStorage.save(context, config())
        boot()
        assertNotNull(locationUpdates())
    }

    @Test
    fun userFieldsAndChannels() {
        // The sender identifies the customer by external id and device id, so both are set before
        // any call. The server then keeps the record under customer-1.
        Preferences.setApiURL(context, server.url)
        Preferences.setExternalId(context, "customer-1")
        Preferences.setDeviceId(context, "device-0001")
        val answers = mutableListOf<JSONObject>()
        val callback = object : InAppMessageCallback(context) {
            override fun onInAppLoaded(inApp: InAppMessageView) { answers += inApp.json }
            // An error reply throws instead of adding an answer, so every step must succeed for
            // the answer count to grow.
            override fun onMessageReceived(errorModel: ErrorModel?) { throw AssertionError("$errorModel") }
        }
        // Runs one call, waits until answers reaches count, and returns the newest reply. Counts
        // must rise by exactly one per step.
        fun step(count: Int, call: () -> Unit): JSONObject { call(); waitUntil { answers.size == count }; return answers.last() }

        step(1) { UserFieldsSender.updateFields(context, arrayListOf("age", "city"), callback) }
        val sent = step(2) { UserFieldsSender.sendCustomFields(context, JSONObject().put("city", "Madrid"), callback) }
        assertEquals("Madrid", sent.getJSONObject("fields").getString("city"))
        // Subscribing to CHAT returns the channel list ["chat"]. Unsubscribing then leaves the
        // server's list empty.
        assertEquals("[\"chat\"]", step(3) { UserFieldsSender.subscribeChannel(context, MessageType.CHAT, callback) }
            .getJSONArray("channels").toString())
        step(4) { UserFieldsSender.unsubscribeChannel(context, MessageType.CHAT, callback) }
        assertEquals("[]", server.customers.getValue("customer-1").getJSONArray("channels").toString())

        var fields: List<String>? = null
        // fetchFields answers through its own CustomerFieldsCallback, and only the field names are
        // kept for the check.
        UserFieldsSender.fetchFields(context, arrayListOf("city"), object : CustomerFieldsCallback(context) {
            override fun onCustomerFieldsLoaded(customerFields: ArrayList<CustomerField>) { fields = customerFields.map { it.name } }
            override fun onMessageReceived(errorModel: ErrorModel?) { throw AssertionError("$errorModel") }
        })
        waitUntil { fields != null }
        assertEquals(listOf("city"), fields)

        // resetFields is the fifth answer and leaves the customer's fields object empty on the
        // server.
        step(5) { UserFieldsSender.resetFields(context, callback) }
        assertEquals(0, server.customers.getValue("customer-1").getJSONObject("fields").length())
    }
}
