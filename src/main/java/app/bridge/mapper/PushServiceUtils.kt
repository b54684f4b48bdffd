/*
 * Starts push registration and asks for runtime permissions from the React Native side.
 * registerPush asks PushRegistrar to register only when PushPreferences holds no token. It passes
 * a PushRegistrationListener that only logs the outcome. requestPermissions decides for each
 * permission whether to act at once or add it to one shared system request.
 */
package app.bridge.mapper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ReactApplicationContext
import obvilix.PushPreferences
import obvilix.PushRegistrar
import push.listener.PushEventHandler
import app.push.PushErrorModel

object PushServiceUtils {

    private val TAG = "RNServiceUtils"

    fun getTag() = TAG

    /**
     * Returns without doing anything when a token is already stored, so repeated calls do not
     * register again.
     */
    fun registerPush(context: Context) {
        val token = PushPreferences.getPushToken(context)
        if (token == null) {
            PushRegistrar.register(context, PushRegistrationListener())
        }
    }

    /**
     * On API 33 and above, a granted notification permission triggers registration at once; below
     * API 33 this branch is skipped and no registration happens here. Location tracking starts at
     * once when fine location is already granted. Missing permissions are collected and requested
     * together with request code 50001, but only if an activity is current; with none, nothing is
     * asked. This method does not register after the user answers the dialog.
     */
    fun requestPermissions(reactContext: ReactApplicationContext, requestLocation: Boolean) {
        val permissions = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                registerPush(reactContext)
            }
        }

        if (requestLocation) {
            if (ContextCompat.checkSelfPermission(reactContext, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
                PushRegistrar.startLocationTracking(reactContext)
            } else {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }

        if (permissions.size > 0) {
            reactContext.currentActivity?.let {
                ActivityCompat.requestPermissions(it, permissions.toTypedArray(), 50001)
            }
        }
    }

    /**
     * Both callbacks only log under TAG at error level. On success the logged line includes the
     * token.
     */
    class PushRegistrationListener: PushEventHandler() {

        override fun onPushError(pushErrorModel: PushErrorModel) {
            Log.e(TAG, "${pushErrorModel.errorCode} ${pushErrorModel.errorMessage} description: ${pushErrorModel.descriptionMessage}")
        }

        override fun onPushToken(token: String?) {
            Log.e(TAG, "token success $token")
        }

    }

}
