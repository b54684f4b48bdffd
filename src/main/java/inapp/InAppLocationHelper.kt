package inapp

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.oblazo.android.inapp.services.StatisticInAppService
import sdk.config.SdkConfig
import oblazo.receiver.LocationReceiver
import app.support.DeviceUtils2
import app.support.LogBuilder
import app.support.Preferences
import java.lang.reflect.InvocationTargetException

/**
 * Helper to register In-App location updates and statistics
 */
object InAppLocationHelper {

    /**
     * Check if the device has Google Play Services
     *
     * @param context Context of the execution
     *
     * @return true if Google Play Services are available
     */
    fun isGooglePlayServicesAvailable(context: Context?): Boolean {
        // A null context makes the let yield null, which never equals SUCCESS, so the result is
        // false. Any exception from the check also counts as unavailable.
        return (context?.let {
            try {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(it)
            } catch (ex: Exception) {
                ex.printStackTrace()
                return false
            }
        } == ConnectionResult.SUCCESS)
    }

    /**
     * Start [StatisticInAppService] with the In-App data of the given intent
     *
     * @param context Context of the execution
     * @param intent Intent with the In-App data for the service
     */
    fun startStatisticInAppService(context: Context, intent: Intent) {
        val serviceStatistics = Intent(context, StatisticInAppService::class.java)
        serviceStatistics.putExtra(
            "StatisticInAppService.EXTRA_INAPP_ID",
            intent.getIntExtra("StatisticInAppService.EXTRA_INAPP_ID", 0)
        )
        // The action is copied only when present, so an absent action stays absent in the service
        // intent. A missing id or version is forwarded as 0.
        if (intent.hasExtra("StatisticInAppService.EXTRA_ACTION")) {
            serviceStatistics.putExtra(
                "StatisticInAppService.EXTRA_ACTION",
                intent.getStringExtra("StatisticInAppService.EXTRA_ACTION")
            )
        }
        serviceStatistics.putExtra(
            "StatisticInAppService.EXTRA_INTENT_VERSION",
            intent.getIntExtra("StatisticInAppService.EXTRA_INTENT_VERSION", 0)
        )
        serviceStatistics.putExtra(
            "com.oblazo.android.EXTRA_INAPP",
            intent.getStringExtra("com.oblazo.android.EXTRA_INAPP")
        )
        context.startService(serviceStatistics)
    }

    /**
     * Register periodic location updates, through Google Play Services or through HMS.
     *
     * @param context Context of the execution
     */
    @SuppressLint("MissingPermission")
    fun registerLocationService(context: Context) {
        val logBuilder = LogBuilder("[IND]InAppServiceUtils", context)
        val minutes = Preferences.getLocationUpdateMinutes(context)
        // 15 minutes gives 15 * 60000 = 900000 ms.
        val intervalMillis = minutes * 60000L
        // The Google path runs whenever Play Services are present or Harmony is disabled. The
        // reflective HMS path runs only when Play Services are missing and Harmony is enabled.
        if (isGooglePlayServicesAvailable(context) || !Preferences.isHarmonyEnabled(context)) {
            context.let {
                LocationServices.getFusedLocationProviderClient(it)
            }?.run {
                requestLocationUpdates(
                    LocationRequest().apply {
                        // The same millisecond period is the interval, the fastest interval and the
                        // longest wait.
                        setInterval(intervalMillis)
                        setFastestInterval(intervalMillis)
                        setMaxWaitTime(intervalMillis)
                        setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    },
                    PendingIntent.getBroadcast(
                        context,
                        50012,
                        Intent(context, LocationReceiver::class.java).apply {
                            action = "LocationReceiver.Action.LOCATION_UPDATE"
                        },
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            // From Android 12, a PendingIntent must declare its mutability.
                            // Mutable lets the location provider add its result extras to the
                            // broadcast. FLAG_UPDATE_CURRENT with the fixed request code 50012
                            // reuses one PendingIntent, so registering again replaces the previous
                            // one instead of adding another.
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                        } else {
                            PendingIntent.FLAG_UPDATE_CURRENT
                        }
                    )
                )
            }
        } else {
            // The HMS utilities are looked up by name and invoked through reflection
            try {
                val hmsServiceUtils = DeviceUtils2.loadClass("com.oblazo.android.hms.utils.HMSServiceUtils")
                // A null class means the HMS utilities are not in the app. This is logged, and no
                // updates are registered.
                if (hmsServiceUtils != null) {
                    hmsServiceUtils.getDeclaredMethod(
                        "registerLocationHarmonyService",
                        Context::class.java
                    ).invoke(hmsServiceUtils, context)
                } else {
                    logBuilder.appendError("HMS is not implemented correctly: hmsServiceUtils is not found").flush()
                    return
                }
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
                return
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
                return
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
                return
            }
        }
        // This converts milliseconds back to minutes for the log, e.g. 900000 / 60000 = 15. A
        // failed HMS registration returns above without it.
        logBuilder.appendDebug("LocationService registered to ${intervalMillis / 60000} minutes").flush()
    }

    /**
     * Check if the application has to register the APP location permissions
     *
     * @param context Context of the execution that request permissions
     * @param configuration Configuration to know if require permission or not
     */
    fun checkLocationPermissions(context: Context, configuration: SdkConfig) {
        if (configuration.isLocationEnabled) {
            // Only fine location is checked. If it is not granted, nothing is registered here. A
            // later grant arrives in the activity's permission result with request code 50001.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            ) {
                registerLocationService(context)
            } else {
                // Permissions can only be requested from an Activity. Any other context silently
                // skips the request.
                if (context is Activity) {
                    val permissions = mutableListOf<String>()
                    if (configuration.isFineLocationEnabled) {
                        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    }
                    if (configuration.isCallPhoneEnabled) {
                        permissions.add(Manifest.permission.CALL_PHONE)
                    }
                    // If neither permission is enabled in the configuration, no request is made.
                    if (permissions.size > 0) {
                        ActivityCompat.requestPermissions(
                            context, permissions.toTypedArray(), 50001
                        )
                    }
                }
            }
        }
    }

}
