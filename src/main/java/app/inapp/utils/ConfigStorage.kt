/*
 * save writes the settings as one JSON string under a single key in private preferences, replacing
 * what was there. load rebuilds a new SdkConfig from that string, or gives null when nothing was
 * saved. Only the fields written here survive; every other field of a loaded config keeps the
 * value a new SdkConfig starts with.
 */
package app.inapp.utils

import android.content.Context
import app.push2.LogLevel
import org.json.JSONObject
import sdk.config.SdkConfig

/**
 * Keeps the last SDK configuration the host gave, so that it can be restored without the host
 * (after a boot).
 */
object ConfigStorage {
    private const val PREFERENCES = "com.oblazo.config"
    private const val KEY = "config"

    fun save(context: Context, config: SdkConfig) {
        val json = JSONObject()
            .put("appKey", config.getAppKey())
            .put("logLevel", config.getLogLevel().name)
            .put("locationEnabled", config.isLocationEnabled)
            .put("fineLocationEnabled", config.isFineLocationEnabled)
            .put("callPhoneEnabled", config.isCallPhoneEnabled)
            .put("locationAccuracy", config.getLocationAccuracy())
            .put("locationDistance", config.getLocationDistance())
            .put("locationUpdateMinutes", config.getLocationUpdateMinutes())
        // apply writes to disk asynchronously, but the in-memory preferences already hold the new
        // value for a load right after.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY, json.toString()).apply()
    }

    fun load(context: Context): SdkConfig? {
        val json = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, null)?.let { JSONObject(it) } ?: return null
        return SdkConfig().apply {
            setAppKey(json.optString("appKey"))
            // valueOf needs the exact enum name, which save writes with name(); an unknown name
            // throws IllegalArgumentException.
            setLogLevel(LogLevel.valueOf(json.getString("logLevel")))
            // These keys are required: getBoolean and getInt throw JSONException when one is
            // missing, unlike the optString read of appKey.
            setLocationEnabled(json.getBoolean("locationEnabled"))
            setFineLocationEnabled(json.getBoolean("fineLocationEnabled"))
            setCallPhoneEnabled(json.getBoolean("callPhoneEnabled"))
            setLocationAccuracy(json.getInt("locationAccuracy"))
            setLocationDistance(json.getInt("locationDistance"))
            setLocationUpdateMinutes(json.getInt("locationUpdateMinutes"))
        }
    }
}
