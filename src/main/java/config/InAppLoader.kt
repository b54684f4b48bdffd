/*
 * Hands the request straight to InAppService. The result reaches the caller only through the given
 * callback, never as a return value.
 */
package config

import android.content.Context
import listener.InAppLoadCallback
import sdk.config.InAppService

/**
 * Fetches an in-app that is not cached; the callback stores it and receives it.
 */
object InAppLoader {
    fun loadInApp(context: Context, code: String, callback: InAppLoadCallback) {
        InAppService.getInApp(context, code, callback)
    }
}
