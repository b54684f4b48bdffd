/*
 * Reads and rewrites cached in-apps through DatabaseManager, opening and closing a connection for
 * each lookup, and sizes popups against the display. hide and saveDismissed act on the stored
 * copy, so an in-app that is not cached is left unrecorded. update keeps the cached statistics
 * when the in-app is replaced.
 */
package pi

import android.content.Context
import android.content.res.Resources
import app.inapp.InAppNotification
import app.inapp.InAppStatisticsModel
import database.DatabaseManager
import inapp.InAppDisplayManager

/**
 * Helpers of the in-app display: the stored in-app's dismissal and updates, and the popup's size.
 */
object InAppUtils {

    /** The cached in-app of this code, with its statistics, or null. */
    fun stored(context: Context, code: String?): InAppNotification? {
        if (code == null) return null
        val dbManager = DatabaseManager(context).open()
        val stored = dbManager.dao?.findByCode(code)
        // Each lookup opens and closes its own connection; the returned in-app does not depend on
        // that connection.
        dbManager.close()
        return stored
    }

    /** Marks the stored copy of the in-app dismissed forever. */
    fun saveDismissed(context: Context, inApp: InAppNotification) {
        stored(context, inApp.schema?.code)?.let { InAppDisplayManager.dismissForever(context, it) }
    }

    /** A size in pixels, at most the smaller side of the screen. */
    fun scaleToScreen(context: Context, px: Float): Float {
        val metrics = context.resources.displayMetrics
        // Example: on a 1080x2340 screen, 1200 becomes 1080 and 500 stays 500.
        return minOf(px, minOf(metrics.widthPixels, metrics.heightPixels).toFloat())
    }

    /** The factor, at most 1, that fits width x height on the screen, keeping the proportions. */
    fun getScaleFactor(width: Float, height: Float): Double {
        val metrics = Resources.getSystem().displayMetrics
        // Uses the system display metrics, not the context's. Example: a 2160x1000 box on a
        // 1080x2340 display gives min(1.0, 0.5, 2.34) = 0.5. A box that already fits gives 1.0, so
        // nothing is enlarged.
        return minOf(1.0, metrics.widthPixels / width.toDouble(), metrics.heightPixels / height.toDouble())
    }

    /**
     * The in-app was closed where the host renders it: as the popup's close button does, an in-app
     * that can be dismissed forever is recorded as dismissed.
     */
    fun hide(context: Context, inApp: InAppNotification?) {
        if (inApp?.properties?.isDismissForever == true) saveDismissed(context, inApp)
    }

    /** Stores the given in-app in place of the cached one, keeping the cached statistics. */
    fun update(context: Context, inApp: InAppNotification) {
        // An in-app that is not cached yet starts with a new statistics model.
        val statistics = stored(context, inApp.schema?.code)?.inAppShow ?: InAppStatisticsModel("")
        InAppDisplayManager.saveInApp(context, InAppNotification(inApp.toJson().put("inAppShow", statistics.toString())))
    }
}
