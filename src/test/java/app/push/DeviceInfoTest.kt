/*
 * Checks that DeviceInfo is filled from stored preferences, turned into JSON, rebuilt from a
 * stored string or from a server answer, and merged with a stored device. All tests share one
 * Robolectric application context. What Preferences and PushPreferences are given before each
 * construction is what that constructor reads, so the order of the set calls matters.
 */
package app.push

import app.support.Preferences
import obvilix.PushPreferences
import org.json.JSONArray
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
class DeviceInfoTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun populatesAndRestores() {
        Preferences.setDeviceId(context, "device-0001")
        Preferences.setProductName(context, "shop")
        PushPreferences.setPushToken(context, "tok")
        PushPreferences.setExternalApps(context, """[{"id":7,"name":"Other","code":"oth"}]""")
        val device = DeviceInfo(context)
        assertEquals("device-0001", device.deviceId)
        assertEquals("android", device.platform)
        assertEquals("shop", device.productName)
        // The test expects the OS version string to end with the runtime's SDK level, 35, in
        // parentheses.
        assertTrue(device.osVersion!!.endsWith("(SDK:35)"))

        val json = device.toJsonObject()
        assertEquals("tok", json.getString("pushToken"))
        // The JSON form keeps only the ids of the stored external apps, so the app with id 7
        // becomes [7], and it leaves the device id out.
        assertEquals("[7]", json.getJSONArray("externalApps").toString())
        assertFalse(json.has("deviceId"))

        // the stored form of ids only is completed from the stored list
        val restored = DeviceInfo(context, json.put("deviceId", "device-0002").put("locale", "xx_YY").toString())
        // The restored device takes the id and locale put into the string. External app 7 gets its
        // name back from the app list stored above.
        assertEquals("device-0002", restored.deviceId)
        assertEquals("xx_YY", restored.locale)
        assertEquals("Other", restored.externalApps!!.single().name)

        // a server answer stores its apps and enabled flag
        val answer = JSONObject().put("deviceId", "device-0003").put("enabled", true)
            .put("externalApps", JSONArray().put(JSONObject().put("id", 9).put("code", "nine")))
        // Building from a server answer also writes to PushPreferences: the enabled flag and the
        // full app objects are saved, as the next two assertions read back.
        val fromServer = DeviceInfo(context, answer)
        assertEquals("nine", fromServer.externalApps!!.single().code)
        assertEquals(true, PushPreferences.getDeviceEnabled(context))
        assertEquals("""[{"id":9,"code":"nine"}]""", PushPreferences.getExternalApps(context))
    }

    @Test
    fun hmacOfTheExternalCode() {
        val device = DeviceInfo(context)
        // The external code is the HMAC-SHA256 of the device id keyed with the app key, computed
        // by the same helper the assertion calls.
        device.setExternalCodeHmac("device-0001", "app-key")
        assertEquals(app.support.DeviceUtils.computeHmac("HmacSHA256", "app-key", "device-0001"), device.externalCode)
    }

    @Test
    fun mergeRules() {
        // without a stored device the populated one is returned as it is
        assertNull(DeviceInfo.mergeDeviceInfo(context, DeviceInfo(context).apply { pushToken = "new" }, 1).pushToken)

        PushPreferences.setExternalApps(context, """[{"id":1},{"id":2}]""")
        val stored = DeviceInfo(context).apply { pushToken = "old" }
        // The stored device JSON, with the old token, apps 1 and 2 and enabled set, is what the
        // later merges compare against.
        PushPreferences.setDeviceJson(context, stored.toJsonObject().put("enabled", true).toString())

        val changed = DeviceInfo(context).apply { pushToken = "new"; externalApps = ExternalApp.fromArray(context, JSONArray("[1,3]")) }
        // The new token wins, and the populated list [1,3], which adds app 3, is kept. The third
        // argument sets the enabled flag: 1 gives enabled, while 0 and -1 below give disabled.
        val merged = DeviceInfo.mergeDeviceInfo(context, changed, 1)
        assertEquals("new", merged.pushToken)
        assertTrue(merged.enabled)
        assertArrayEquals(arrayOf(1, 3), merged.externalApps!!.map { it.id }.toTypedArray())

        assertFalse(DeviceInfo.mergeDeviceInfo(context, changed, 0).enabled)
        assertFalse(DeviceInfo.mergeDeviceInfo(context, changed, -1).enabled)
        // only removed apps keep the populated list
        val removed = DeviceInfo(context).apply { externalApps = ExternalApp.fromArray(context, JSONArray("[1]")) }
        // Against the stored [1,2], a populated list of just [1] yields the stored [1,2]. The
        // earlier [1,3], which added an app, was taken as populated.
        assertArrayEquals(arrayOf(1, 2), DeviceInfo.mergeDeviceInfo(context, removed, -1).externalApps!!.map { it.id }.toTypedArray())
    }
}
