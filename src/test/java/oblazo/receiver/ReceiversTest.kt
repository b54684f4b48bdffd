/*
 * Checks the broadcast receivers and the job service that report device state to a local
 * SdkServer. On the server, one registered device record collects sent locations and network
 * events in its locations array. Each test feeds intents straight into onReceive or onStartJob,
 * then waits on that array or inspects scheduled alarms and jobs. The tests cover the location
 * distance threshold, expiry-based sync, job scheduling for network events, and the boot receiver
 * arming alarms only for a registered device and without duplicates.
 */
package oblazo.receiver

import android.app.AlarmManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import app.support.Preferences
import com.google.android.gms.location.LocationResult
import com.oblazo.android.inapp.receivers.InAppBootReceiver
import jobs.JobService
import obvilix.PushPreferences
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowWifiInfo
import sdkserver.SdkServer
import testing.settle
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class ReceiversTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = SdkServer()
    /**
     * The same JSONObject the server holds, so changes the server makes are visible without
     * fetching it again.
     */
    private lateinit var device: JSONObject

    @Before
    fun registeredDevice() {
        Preferences.setApiURL(context, server.url)
        server.devices["device-0001"] = JSONObject().put("pushToken", "tok").put("locations", org.json.JSONArray())
        device = server.devices.getValue("device-0001")
    }

    @After
    fun stop() = server.close()

    /**
     * Wraps one fix in a LocationResult under the extra key the receiver reads, on the action
     * LocationReceiver listens for.
     */
    private fun locationUpdate(lat: Double, lon: Double) = Intent("LocationReceiver.Action.LOCATION_UPDATE").putExtra(
        "com.google.android.gms.location.EXTRA_LOCATION_RESULT",
        LocationResult.create(listOf(Location("gps").apply { latitude = lat; longitude = lon })))

    @Test
    fun sendsLocationsThatMovedFarEnough() {
        val receiver = LocationReceiver()
        receiver.onReceive(context, locationUpdate(40.0, -3.0))
        settle()
        assertEquals(0, device.getJSONArray("locations").length()) // no app key and device id yet

        Preferences.setAppKey(context, "app-key-1")
        Preferences.setDeviceId(context, "device-0001")
        // Once both the key and the device id are set, the first fix reaches the server.
        receiver.onReceive(context, locationUpdate(40.0, -3.0))
        waitUntil { device.getJSONArray("locations").length() == 1 }
        assertEquals(40.0, device.getJSONArray("locations").getJSONObject(0).getDouble("latitude"), 1e-9)

        // Latitude 40.0005 is about 55 m from 40.0, and so is the move back. After the threshold
        // drops to 50, exactly one more location reaches the server, and the settle() call shows
        // no third one arrives.
        receiver.onReceive(context, locationUpdate(40.0005, -3.0)) // about 55 m
        Preferences.setLocationDistance(context, 50)
        receiver.onReceive(context, locationUpdate(40.0, -3.0)) // about 55 m back
        waitUntil { device.getJSONArray("locations").length() == 2 }
        settle()
        assertEquals(2, device.getJSONArray("locations").length())
    }

    @Test
    fun alarmSyncsAnExpiredDevice() {
        Preferences.setAppKey(context, "app-key-1")
        Preferences.setDeviceId(context, "device-0001")
        // The alarm sends the push token and the enabled flag because the device counts as
        // expired. Afterwards isExpired is false.
        Preferences.setServiceSyncTime(context, 1)
        PushPreferences.setPushToken(context, "tok-2")
        PushPreferences.setDeviceEnabled(context, true)
        AlarmReceiver().onReceive(context, Intent(AlarmReceiver.ALARM_ACTION))
        waitUntil { device.getString("pushToken") == "tok-2" }
        assertTrue(device.getBoolean("enabled"))
        assertFalse(app.support.DeviceUtils2.isExpired(context))

        // not expired: nothing is sent
        device.put("pushToken", "x")
        AlarmReceiver().onReceive(context, Intent(AlarmReceiver.ALARM_ACTION))
        settle()
        assertEquals("x", device.getString("pushToken"))
    }

    @Test
    fun networkAlarmSchedulesTheJobThatSendsWifiChanges() {
        // The network alarm schedules a single JobService job with a minimum latency of 30000 ms,
        // that is 30 seconds.
        AlarmReceiver().onReceive(context, Intent(AlarmReceiver.NETWORK_ALARM_ACTION))
        val job = (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.single()
        assertEquals(JobService::class.java.name, job.service.className)
        assertEquals(30000, job.minLatencyMillis)

        // The job reports Wi-Fi state when network events are enabled and a device id is set. The
        // connection info comes from the shadow WifiManager.
        Preferences.setDeviceId(context, "device-0001")
        PushPreferences.setNetworkEventsEnabled(context, true)
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setSSID("home")
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED)
        shadowOf(context.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifi)
        val service = Robolectric.setupService(JobService::class.java)
        // Two runs on an unchanged network send a single event, so an unchanged SSID and state are
        // not sent again.
        service.onStartJob(null)
        service.onStartJob(null)
        waitUntil { device.getJSONArray("locations").length() == 1 }
        settle()
        val sent = device.getJSONArray("locations")
        assertEquals(1, sent.length())
        assertEquals("update", sent.getJSONObject(0).getString("action"))
        assertEquals("home", sent.getJSONObject(0).getJSONObject("wifi").getString("ssid"))
        assertTrue(sent.getJSONObject(0).getJSONObject("wifi").getBoolean("enabled"))

        // a network that drops disables it, and coming back to it enables it again
        shadowOf(wifi).setSSID("office")
        shadowOf(wifi).setSupplicantState(SupplicantState.DISCONNECTED)
        // Each change of SSID or state adds exactly one event, and enabled follows whether the
        // supplicant state is COMPLETED.
        service.onStartJob(null)
        waitUntil { device.getJSONArray("locations").length() == 2 }
        assertFalse(device.getJSONArray("locations").getJSONObject(1).getJSONObject("wifi").getBoolean("enabled"))
        shadowOf(wifi).setSupplicantState(SupplicantState.COMPLETED)
        service.onStartJob(null)
        waitUntil { device.getJSONArray("locations").length() == 3 }
        assertTrue(device.getJSONArray("locations").getJSONObject(2).getJSONObject("wifi").getBoolean("enabled"))
    }

    @Test
    fun bootArmsTheAlarmsOfARegisteredDeviceOnce() {
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // With no device id in preferences, boot arms no alarms.
        InAppBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(alarms.scheduledAlarms.isEmpty())

        Preferences.setDeviceId(context, "device-0001")
        PushPreferences.setNetworkEventsEnabled(context, true)
        PushPreferences.setNetworkUpdateMinutes(context, 15)
        // Booting twice still leaves exactly two alarms: sync at AlarmManager.INTERVAL_HOUR and
        // network at 15 × 60000 = 900000 ms. A second boot therefore replaces the alarms rather
        // than adding more.
        InAppBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        InAppBootReceiver().onReceive(context, Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(mapOf(AlarmReceiver.ALARM_ACTION to AlarmManager.INTERVAL_HOUR, AlarmReceiver.NETWORK_ALARM_ACTION to 15 * 60000L),
            alarms.scheduledAlarms.associate { shadowOf(it.operation).savedIntent.action to it.intervalMs })
        assertEquals(2, alarms.scheduledAlarms.size)
    }
}
