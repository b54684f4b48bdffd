/*
 * Robolectric tests of push registration against SdkServer: each test starts registration or a
 * token refresh, then polls the main looper until the SDK has stored its device JSON or the
 * server's record has changed. It then checks that record, the tokens and errors the listener
 * captured, and the stored preferences. Tests overwrite fields of the server's record in place, so
 * a restored value proves that the SDK sent the device again.
 */
package obvilix

import android.app.AlarmManager
import app.push.PushErrorCode
import app.push.PushErrorModel
import app.support.Preferences
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import oblazo.receiver.AlarmReceiver
import push.listener.PushEventHandler
import sdkserver.SdkServer
import testing.settle
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class PushRegistrationTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = SdkServer()
    private val tokens = mutableListOf<String?>()
    private val errors = mutableListOf<PushErrorModel>()
    private val listener = object : PushEventHandler() {
        override fun onPushToken(token: String?) { tokens += token }
        override fun onPushError(pushErrorModel: PushErrorModel) { errors += pushErrorModel }
    }

    @Before
    fun pointAtServer() {
        Preferences.setApiURL(context, server.url + "/")
    }

    @After
    fun stop() = server.close()

    /**
     * Registers with a fixed app key and returns the server's record for the device id the SDK
     * stored; getValue throws if the server holds no record under that id.
     */
    private fun register(): JSONObject {
        Preferences.setAppKey(context, "app-key-1")
        PushRegistrar.register(context, listener)
        waitUntil { PushPreferences.getDeviceJson(context) != null }
        return server.devices.getValue(Preferences.getDeviceId(context))
    }

    @Test
    fun registersTheDeviceWithItsToken() {
        val device = register()
        // The stub's token task is already complete, so result is readable here and equals the
        // token the SDK was given.
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals(listOf(token), tokens)
        assertEquals(token, device.getString("pushToken"))
        assertEquals("app-key-1", device.getString("appKey"))
        assertEquals("android", device.getString("platform"))
        assertTrue(device.getBoolean("enabled"))
        assertEquals("Android", device.getString("osName"))
        // optString with a null fallback makes a missing appVersion compare as null against the
        // package's versionName.
        assertEquals(context.packageManager.getPackageInfo(context.packageName, 0).versionName, device.optString("appVersion", null))
        val stored = JSONObject(PushPreferences.getDeviceJson(context)!!)
        assertEquals(device.getString("deviceId"), stored.getString("deviceId"))
        assertEquals(token, PushPreferences.getPushToken(context))

        // registration arms the hourly sync (network events are off), and its alarm resends the device
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        // single() also proves that registration scheduled exactly one alarm.
        val sync = alarms.scheduledAlarms.single()
        assertEquals(AlarmReceiver.ALARM_ACTION, shadowOf(sync.operation).savedIntent.action)
        assertEquals(AlarmManager.INTERVAL_HOUR, sync.intervalMs)
        // Overwriting the server's copy first is what lets the wait below prove that the alarm
        // caused a new request.
        device.put("pushToken", "stale")
        alarms.fireAlarm(sync)
        waitUntil { device.getString("pushToken") == token }
        assertTrue(device.getBoolean("enabled"))
    }

    @Test
    fun noAppKeyIsABadRequestAndSendsNothing() {
        PushRegistrar.register(context, listener)
        settle()
        // single() fails if the listener got no error or more than one.
        assertEquals(PushErrorCode.PUSH_BAD_REQUEST, errors.single().errorCode)
        assertTrue(server.devices.isEmpty() && tokens.isEmpty())
    }

    @Test
    fun refreshUpdatesTheDeviceWithTheTokenReceived() {
        val device = register()
        val token = device.getString("pushToken")
        // A refresh with an unchanged token still resends the device, which this overwrite makes
        // visible.
        device.put("pushToken", "stale")
        PushTokenManager.refreshToken(context)
        waitUntil { device.getString("pushToken") == token }
        assertTrue(device.getBoolean("enabled") && PushPreferences.getDeviceEnabled(context) == true)

        // a new token is stored and sent
        FirebaseMessaging.getInstance().deleteToken()
        // After deleteToken the stub issues a new random token when this refresh asks, so the
        // record must change.
        PushTokenManager.refreshToken(context)
        waitUntil { device.getString("pushToken") != token }
        assertNotEquals(token, PushPreferences.getPushToken(context))
        assertEquals(PushPreferences.getPushToken(context), device.getString("pushToken"))
    }

    @Test
    fun refreshBeforeRegistrationRegistersWithTheToken() {
        Preferences.setAppKey(context, "app-key-1")
        // No register call here: the refresh alone must create the device record, and single()
        // demands exactly one.
        PushTokenManager.refreshToken(context)
        waitUntil { PushPreferences.getDeviceJson(context) != null }
        assertEquals(FirebaseMessaging.getInstance().token.result, server.devices.values.single().getString("pushToken"))
    }
}
