/*
 * Forwards the dismissal to InAppUtils.saveDismissed with no checks of its own.
 */
package app.inapp.utils

import android.content.Context
import app.inapp.InAppNotification
import pi.InAppUtils

/**
 * Records that an in-app was dismissed forever, on its stored copy.
 */
object DismissForeverStorage {
    fun add(context: Context, inApp: InAppNotification) {
        InAppUtils.saveDismissed(context, inApp)
    }
}
