/*
 * Narrows InAppRequestCallback to a non-null onLoaded. onInAppReceived is final and forwards only
 * non-null in-apps, so a null result reaches no callback here.
 */
package listener

import android.content.Context
import app.inapp.InAppNotification
import app.inapp.callback.InAppRequestCallback

/**
 * The result of fetching an in-app that was not cached: the stored in-app, or the error.
 */
abstract class InAppLoadCallback(context: Context?) : InAppRequestCallback(context) {
    abstract fun onLoaded(inApp: InAppNotification)

    final override fun onInAppReceived(inApp: InAppNotification?) {
        inApp?.let { onLoaded(it) }
    }
}
