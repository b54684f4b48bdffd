/*
 * Copies settings collected by a builder into persistent preferences and initialises the API
 * layer. Builder creates one SdkConfig, seeds its app key and log level, and lets callers override
 * the log level and the API base URL before applySettings writes everything out. Some values are
 * written only once (product name, version, sync time) and others on every call. The first write
 * of the product name also probes for Harmony support and may switch the platform.
 */
package sdk.config

import android.content.Context
import app.base.BaseConfig
import app.push2.LogLevel
import app.services.ApiConfig
import app.services.DatamobileHelper
import app.support.Preferences
import app.support.DeviceUtils2
import java.lang.reflect.InvocationTargetException

class SdkConfig : BaseConfig() {
    /**
     * Passed to ApiConfig.initData in applySettings, so setInAppApiUrl must be called before that
     * to take effect.
     */
    private var baseUrl: String = "https://device-api.example/v2"

    init {
        setPlatform("android")
        setVersion("")
    }

    fun applySettings(context: Context) {
        if (getDefaultActivity() != null) {
            // Written only when nothing is stored yet or the stored value differs.
            if (Preferences.getDefaultActivity(context) == null || Preferences.getDefaultActivity(context)!! != getDefaultActivity()) {
                Preferences.setDefaultActivity(context, getDefaultActivity())
            }
        }
        if (getAppKey() != null) {
            Preferences.setAppKey(context, getAppKey())
        }
        // Runs only while no product name is stored, so the Harmony probe below happens only until
        // a product name has been saved.
        if (Preferences.getProductName(context) == null && getProductName() != null) {
            if (!DatamobileHelper.INSTANCE.hasGooglePlayServices(context)) {
                // The Harmony helper is looked up by reflection, so it may be missing
                val clazz = DeviceUtils2.loadClass("com.oblazo.android.hms.utils.HMSUtils")
                // If the class cannot be loaded, no Harmony flag is written, though the product
                // name below still is.
                if (clazz != null) {
                    try {
                        val method = clazz.getDeclaredMethod("isHarmonyEnabled", Context::class.java)
                        val result = method.invoke(clazz, context) as Boolean
                        if (result) {
                            Preferences.setHarmonyEnabled(context, true)
                            setPlatform("harmony")
                        } else {
                            Preferences.setHarmonyEnabled(context, false)
                        }
                    } catch (e: NoSuchMethodException) {
                        // Each of the three caught reflection failures logs its trace and records
                        // Harmony as disabled; any other exception propagates out of
                        // applySettings.
                        e.printStackTrace()
                        Preferences.setHarmonyEnabled(context, false)
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                        Preferences.setHarmonyEnabled(context, false)
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                        Preferences.setHarmonyEnabled(context, false)
                    }
                }
            } else {
                Preferences.setHarmonyEnabled(context, false)
            }
            Preferences.setProductName(context, getProductName())
        }
        if (Preferences.getProductVersion(context) == null && getProductVersion() != null) {
            Preferences.setProductVersion(context, getProductVersion())
        }
        // A stored 0 counts as unset, so a non-zero stored sync time is never overwritten.
        if (Preferences.getServiceSyncTime(context) == 0) {
            Preferences.setServiceSyncTime(context, getServiceSyncTime())
        }
        if (getMaintenanceStart() != null) {
            Preferences.setMaintenanceStart(context, getMaintenanceStart())
        }
        if (getMaintenanceEnd() != null) {
            Preferences.setMaintenanceEnd(context, getMaintenanceEnd())
        }
        // Values from here on are overwritten on every call.
        Preferences.setLogLevel(context, getLogLevel())
        ApiConfig.INSTANCE.initData(context, baseUrl)

        Preferences.setLocationEnabled(context, isLocationEnabled())
        Preferences.setLocationAccuracy(context, getLocationAccuracy())
        Preferences.setLocationDistance(context, getLocationDistance())
        Preferences.setLocationUpdateMinutes(context, getLocationUpdateMinutes())
    }

    class Builder(appKey: String) {
        private val config: SdkConfig = SdkConfig()

        fun getConfig(): SdkConfig {
            return config
        }

        /**
         * Defaults set before any builder call: the given app key and the DEBUG log level, which
         * setLevel can replace.
         */
        init {
            config.setAppKey(appKey)
            config.setLogLevel(LogLevel.DEBUG)
        }

        fun setLevel(level: LogLevel): Builder {
            config.setLogLevel(level)
            return this
        }

        fun setInAppApiUrl(urlInAppApi: String): Builder {
            config.baseUrl = urlInAppApi
            return this
        }
    }
}
