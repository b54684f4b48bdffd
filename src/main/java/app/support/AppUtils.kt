/*
 * Reads the app's manifest meta-data bundle through the package manager, and returns null after
 * logging a GENERAL_ERROR record when the lookup fails.
 */
package app.support

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import app.push2.ErrorCode

object AppUtils {

    private val TAG = "[IND]AppUtils"

    /**
     * Returns info.metaData, which is itself null when the manifest declares no meta-data, so
     * callers must handle null in every case.
     */
    fun getMetaData(context: Context): Bundle? {
        var mBundle: Bundle? = null

        val logBuilder = LogBuilder(TAG, context)

        try {
            val pm = context.packageManager
            val info = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            mBundle = info.metaData

        } catch (e1: PackageManager.NameNotFoundException) {
            logBuilder.appendRecord(ErrorMapper.createErrorInfoById(ErrorCode.GENERAL_ERROR.code, e1.localizedMessage)).flush()
        } catch (e2: NullPointerException) {
            logBuilder.appendRecord(ErrorMapper.createErrorInfoById(ErrorCode.GENERAL_ERROR.code, e2.localizedMessage)).flush()
        }

        return mBundle
    }
}
