/*
 * Small device and timing helpers: a tablet check based on physical screen size, a reflective
 * class lookup and a service expiry stamp kept in Preferences. updateExpiry moves the stamp
 * forward, and isExpired compares it with the current clock.
 */
package app.support

import android.content.Context
import android.util.DisplayMetrics
import java.util.Calendar

object DeviceUtils2 {


    val weekLaterMillis: Long
        get() {
            val calendar = Calendar.getInstance()
            // Seven days is 604,800,000 ms, which fits in an Int before it is added to the Long
            // time.
            return calendar.timeInMillis + 7 * 24 * 60 * 60 * 1000
        }

    /**
     * Returns null when the class cannot be found; the exception is swallowed.
     */
    fun loadClass(className: String): Class<*>? {
        var clazz: Class<*>? = null
        try {
            clazz = Class.forName(className)
        } catch (e: ClassNotFoundException) {
        }

        return clazz
    }


    fun isExpired(context: Context): Boolean {
        // An unset stamp of 0 counts as expired, and so does a stamp at or before now.
        return Preferences.getServiceTimeStamp(context) == 0L || Preferences.getServiceTimeStamp(context) <= Calendar.getInstance().timeInMillis
    }


    fun isTablet(context: Context): Boolean {
        val metrics: DisplayMetrics? = context.resources.displayMetrics
        var isTablet = false
        if (metrics != null) {
            val widthInches = (metrics.widthPixels / metrics.xdpi).toDouble()
            val heightInches = (metrics.heightPixels / metrics.ydpi).toDouble()
            // Example: 1080x1920 px at 420 dpi gives about 2.57 by 4.57 inches, a 5.24-inch
            // diagonal, so the result is false.
            val diagonalInches = Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0))
            if (diagonalInches >= 7.0) {
                isTablet = true
            }

        }

        return isTablet
    }


    fun updateExpiry(context: Context) {

        // Sync time is in hours, and toLong runs first so the multiply is done in Long; for
        // example, 24 gives 86,400,000 ms.
        Preferences.setServiceTimeStamp(context, Calendar.getInstance().timeInMillis + Preferences.getServiceSyncTime(context).toLong() * 60 * 60 * 1000)
    }


}
