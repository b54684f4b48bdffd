/*
 * Builds a description of the device, the app and its environment for push registration, and
 * converts it to and from JSON. Every constructor first calls populate, which reads preferences,
 * Build, telephony, the package info, the locale and the time zone. The string and JSON
 * constructors then let stored values override those fresh readings. toJsonObject writes the
 * descriptive fields. The companion's createStorageJson writes the persisted deviceId, enabled and
 * externalApps. mergeDeviceInfo compares a new instance with the one saved in preferences.
 */
package app.push

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import app.push2.MessageData
import app.support.DeviceUtils2
import app.support.DeviceUtils
import app.support.LogBuilder
import obvilix.PushPreferences
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DeviceInfo : MessageData, Serializable {

    /**
     * Each instance passes through here, because the other two constructors delegate to this one
     * before they restore anything.
     */
    constructor(context: Context) : super() {
        populate(context)
    }

    /**
     * Keys present in jsonString replace the values populate just gathered. An empty string keeps
     * the populated values unchanged.
     */
    constructor(context: Context, jsonString: String) :this(context) {
        restoreFromString(context, jsonString)
    }

    /**
     * restoreFromJson calls populate again, so populate runs twice on this path.
     */
    constructor(context: Context, json: JSONObject): this(context) {
        restoreFromJson(context, json)
    }

    /**
     * Only this class assigns deviceId, either from preferences or from a restored JSON key.
     */
    var deviceId: String? = null
        private set
    var pushToken: String? = null
    var externalApps: Array<ExternalApp>? = null
    /**
     * Each guarded block logs its failure and leaves that field at its previous value, so one
     * failed source never stops the rest. externalApps is loaded from preferences only while it is
     * still null, so a second call keeps an array that is already set.
     */
    fun populate(context: Context){
        val logBuilder = LogBuilder(LOG_TAG, context)
        deviceId = PushPreferences.getSavedDeviceId(context)
        pushToken = PushPreferences.getPushToken(context)
        try {
            // The stored preference is read twice: once for the null check and once for parsing.
            if (externalApps == null && PushPreferences.getExternalApps(context) != null ) externalApps = ExternalApp.fromArray(context, JSONArray(PushPreferences.getExternalApps(context)))
        }catch (e: JSONException) {
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }catch (e: NullPointerException) {
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }catch (e: Exception){
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }
        // The platform string depends on the library-enabled flag in preferences, not on the OS.
        platform = if (PushPreferences.isLibraryEnabled(context)) "harmony" else "android"
        version = "5.1.10"
        productName = PushPreferences.getAppId(context)
        productVersion = PushPreferences.getAppVersion(context)
        osName = "Android"
        osVersion = Build.VERSION.RELEASE
        // This gives values such as "13 (SDK:33)".
        osVersion += " (SDK:" + Build.VERSION.SDK_INT + ")"
        deviceBrand = Build.BRAND.toUpperCase()
        deviceModel = Build.MODEL.toUpperCase()
        // The default "unknown" stays when the operator name is empty or when obtaining the
        // telephony service throws.
        operator = "unknown"
        try {
            val mgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (mgr.networkOperatorName != null && mgr.networkOperatorName != ""){
                operator = mgr.networkOperatorName
            }
        }catch (e: Exception){
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }
        deviceType = if (DeviceUtils2.isTablet(context)) "tablet" else "mobile"
        try {
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        } catch (e: Exception) {
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }
        externalCode = PushPreferences.getLibraryVersion(context)
        if(Locale.getDefault() != null){
            locale = Locale.getDefault().toString()
        }

        if(TimeZone.getDefault() != null) {
            timeZone = TimeZone.getDefault().id
            // getOffset returns milliseconds including daylight saving at the current instant, and
            // dividing by 60000 gives minutes, e.g. 19,800,000 ms becomes 330.
            val offset: Int = TimeZone.getDefault().getOffset(System.currentTimeMillis()).toInt()
            timeOffset = offset / (60 * 1000)
        }
    }

    /**
     * Each key overwrites its field only when present. A parse error logs a warning and skips the
     * remaining keys while keeping the ones already assigned. externalApps comes from a non-empty
     * JSON array, and otherwise falls back to the stored preference.
     */
    fun restoreFromString(context: Context, stringJson: String){
        val logBuilder = LogBuilder(LOG_TAG, context)
        try{
            if(stringJson != "") {
                val jsonObject = JSONObject(stringJson)
                if(jsonObject.has(KEY_DEVICE_ID)) deviceId = DeviceInfoCodec.readDeviceId(jsonObject)
                if(jsonObject.has("enabled")) enabled = jsonObject.getBoolean("enabled")
                if(jsonObject.has(KEY_EXTERNAL_APPS) && jsonObject.getJSONArray(KEY_EXTERNAL_APPS).length() >0) externalApps = ExternalApp.fromArray(context, jsonObject.getJSONArray(KEY_EXTERNAL_APPS))
                else restoreExternalAppsFromPreferences(context)
                if(jsonObject.has(KEY_PUSH_TOKEN)) pushToken = jsonObject.getString(KEY_PUSH_TOKEN)
                if(jsonObject.has("platform")) platform = jsonObject.getString("platform")
                if(jsonObject.has("version")) version = jsonObject.getString("version")
                if(jsonObject.has("productName")) productName = jsonObject.getString("productName")
                if(jsonObject.has("productVersion")) productVersion = jsonObject.getString("productVersion")
                if(jsonObject.has("osName")) osName = jsonObject.getString("osName")
                if(jsonObject.has("osVersion")) osVersion = jsonObject.getString("osVersion")
                if(jsonObject.has("deviceBrand")) deviceBrand = jsonObject.getString("deviceBrand")
                if(jsonObject.has("deviceModel")) deviceModel = jsonObject.getString("deviceModel")
                if(jsonObject.has("operator")) operator = jsonObject.getString("operator")
                if(jsonObject.has("deviceType")) deviceType = jsonObject.getString("deviceType")
                if(jsonObject.has("appVersion")) appVersion = jsonObject.getString("appVersion")
                if(jsonObject.has("locale")) locale = jsonObject.getString("locale")
                if(jsonObject.has("timeZone")) timeZone = jsonObject.getString("timeZone")
                if(jsonObject.has("timeOffset")) timeOffset = jsonObject.getInt("timeOffset")
                if(jsonObject.has("externalCode")) externalCode = jsonObject.getString("externalCode")
            }
        }catch (e: JSONException){
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }catch (e: Exception){
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }
    }
    /**
     * Rebuilds externalApps one element at a time from the preference string. When nothing is
     * stored, the field is left alone. If an element fails to parse, the elements appended before
     * it are kept.
     */
    private fun restoreExternalAppsFromPreferences( context: Context) {
        try {
            if (PushPreferences.getExternalApps(context) == null) return

            val array = JSONArray(PushPreferences.getExternalApps(context))
            val len = array.length()
            externalApps = arrayOf<ExternalApp>()
            var x = 0
            while (x < len) {
                if (externalApps != null) {
                    externalApps = externalApps!! + ExternalApp(array.getJSONObject(x))
                }
                x++
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Besides updating fields, this writes externalApps and enabled back to preferences, so later
     * populate and createStorageJson calls see them.
     */
    fun restoreFromJson(context: Context, json: JSONObject){
        populate(context)
        val logBuilder = LogBuilder(LOG_TAG, context)
        try{
            if (json.has(KEY_DEVICE_ID)) deviceId = DeviceInfoCodec.readDeviceId(json)
            if(json.has(KEY_EXTERNAL_APPS)) {
                externalApps = ExternalApp.parseAll(context, json.getJSONArray(KEY_EXTERNAL_APPS))
                PushPreferences.setExternalApps(context, json.getJSONArray(KEY_EXTERNAL_APPS).toString())
            }
            if(json.has("enabled")){
                enabled = json.getBoolean("enabled")
                PushPreferences.setDeviceEnabled(context, enabled!!)
            }
        }catch (e: JSONException){
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }catch (e: Exception) {
            logBuilder.appendWarning(e.localizedMessage).flush()
            e.printStackTrace()
        }
    }
    /**
     * Replaces externalCode with an HmacSHA256 of value keyed by key, as computed by
     * DeviceUtils.computeHmac.
     */
    fun setExternalCodeHmac(value: String?, key: String?) {
        externalCode = DeviceUtils.computeHmac("HmacSHA256", key, value)
    }
    /**
     * deviceId and enabled are never written here; they travel only in createStorageJson. A
     * JSONException ends the filling early and returns the keys put so far.
     */
    fun toJsonObject(): JSONObject{
        val jsonObject = JSONObject()
        try{
            if(pushToken != null) jsonObject.put(KEY_PUSH_TOKEN, pushToken)
            jsonObject.put("platform", platform)
            jsonObject.put("version", version)
            jsonObject.put("productName", productName)
            jsonObject.put("productVersion", productVersion)
            jsonObject.put("osName", osName)
            jsonObject.put("osVersion", osVersion)
            jsonObject.put("deviceBrand", deviceBrand)
            jsonObject.put("deviceModel", deviceModel)
            if(operator != null) jsonObject.put("operator", operator)
            jsonObject.put("deviceType", deviceType)
            if(appVersion != null) jsonObject.put("appVersion", appVersion)
            jsonObject.put("locale", locale)
            jsonObject.put("timeZone", timeZone)
            jsonObject.put("timeOffset", timeOffset)
            try {
                // Apps are sent as their ids only. A null or empty array omits the key entirely.
                if (externalApps != null && externalApps!!.isNotEmpty()) {
                    var jsonArray = JSONArray()
                    for( app in externalApps!! ){
                        jsonArray.put(app.id)
                    }
                    jsonObject.put(KEY_EXTERNAL_APPS, jsonArray)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if(externalCode != null) jsonObject.put("externalCode", externalCode)
        }catch (e: JSONException){
            e.printStackTrace()
        }
        return jsonObject
    }
    /**
     * If toJsonObject throws, the result is the empty object "{}".
     */
    override fun toString(): String{
        var json = JSONObject()
        try {
            json = toJsonObject()
        }catch (e: Exception){
            e.printStackTrace()
        }
        return json.toString()
    }
    /**
     * The key constants are shared by the storage JSON, the restore methods and toJsonObject, so
     * changing one changes the format on both sides.
     */
    companion object DeviceInfoCodec {
        private val LOG_TAG = "[IND]" + "Device"
        private val KEY_DEVICE_ID = "deviceId"
        private val KEY_PUSH_TOKEN = "pushToken"
        private val KEY_EXTERNAL_APPS = "externalApps"

        /**
         * Builds the persisted subset from preferences. DeviceInfo(context, string) reads these
         * same keys back. An unparsable stored app list is logged and left out, while deviceId and
         * enabled are still written.
         */
        fun createStorageJson(context: Context): JSONObject {
            val logBuilder = LogBuilder(LOG_TAG, context)
            val jsonObject = JSONObject()
            jsonObject.put(KEY_DEVICE_ID, PushPreferences.getSavedDeviceId(context))
            jsonObject.put("enabled", PushPreferences.getDeviceEnabled(context))
            try {
                if (PushPreferences.getExternalApps(context) != null) {
                    val jsonArray = JSONArray(PushPreferences.getExternalApps(context))
                    jsonObject.put(KEY_EXTERNAL_APPS, jsonArray)
                }
            } catch (e: Exception) {
                logBuilder.appendWarning(e.localizedMessage).flush()
                e.printStackTrace()
            }
            return jsonObject
        }

        fun readDeviceId(jsonObject: JSONObject): String? {
            return if (jsonObject.has(KEY_DEVICE_ID)) jsonObject.getString(KEY_DEVICE_ID) else null
        }

        /**
         * Starts from a freshly populated instance. It copies each field from newDevice only where
         * newDevice differs from the saved device JSON. With no saved JSON, the populated instance
         * is returned as it is. status -1 leaves enabled untouched, 1 sets it true, and any other
         * value sets it false.
         */
        fun mergeDeviceInfo(context: Context, newDevice: DeviceInfo, status: Int): DeviceInfo {
            val deviceInfo = DeviceInfo(context, "")
            try {
                val device = DeviceInfo(context, "")
                val deviceJson = PushPreferences.getDeviceJson(context)
                if (deviceJson != null) {
                    val saved = DeviceInfo(context, deviceJson)
                    if (newDevice.pushToken != saved.pushToken) deviceInfo.pushToken = newDevice.pushToken
                    if (newDevice.platform != saved.platform) deviceInfo.platform = newDevice.platform
                    // externalCode is copied only when newDevice has one, so a null never clears
                    // the populated value.
                    if (newDevice.externalCode != null && newDevice.externalCode != saved.externalCode) deviceInfo.externalCode = newDevice.externalCode
                    if (newDevice.timeOffset != saved.timeOffset) deviceInfo.timeOffset = newDevice.timeOffset
                    if (newDevice.timeZone != saved.timeZone) deviceInfo.timeZone = newDevice.timeZone
                    if (newDevice.locale != saved.locale) deviceInfo.locale = newDevice.locale
                    if (status != -1) deviceInfo.enabled = status == 1
                    if (newDevice.appVersion != saved.appVersion) deviceInfo.appVersion = newDevice.appVersion
                    if (newDevice.deviceType != saved.deviceType) deviceInfo.deviceType = newDevice.deviceType
                    if (newDevice.operator != saved.operator) deviceInfo.operator = newDevice.operator
                    if (newDevice.deviceModel != saved.deviceModel) deviceInfo.deviceModel = newDevice.deviceModel
                    if (newDevice.deviceBrand != saved.deviceBrand) deviceInfo.deviceBrand = newDevice.deviceBrand
                    if (newDevice.osName != saved.osName) deviceInfo.osName = newDevice.osName
                    if (newDevice.productVersion != saved.productVersion) deviceInfo.productVersion = newDevice.productVersion
                    if (newDevice.productName != saved.productName) deviceInfo.productName = newDevice.productName
                    if (newDevice.version != saved.version) deviceInfo.version = newDevice.version
                    // The whole newDevice app array is taken as soon as one of its ids is missing
                    // from the saved apps. Setting x to size ends the loop after the first such
                    // id. If either array is null, the populated apps stay.
                    var hasSameApp = false
                    if(newDevice.externalApps != null && saved.externalApps != null ) {
                        var x = 0
                        while (x < newDevice.externalApps!!.size) {
                            hasSameApp = false
                            for (y in saved.externalApps!!.indices) {
                                if (newDevice.externalApps!![x].id == saved.externalApps!![y].id) hasSameApp = true
                            }

                            if (!hasSameApp) {
                                deviceInfo.externalApps = newDevice.externalApps
                                x = newDevice.externalApps!!.size
                            }
                            x++
                        }
                    }
                    return deviceInfo
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return deviceInfo
        }
    }

}
