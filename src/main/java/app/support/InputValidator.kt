/*
 * Checks the stored app key and external id against minimum lengths, and also rejects blank values
 * and the literal text "null".
 */
package app.support

import android.content.Context
import android.text.TextUtils

object InputValidator {
    /**
     * AppKey [APP KEY]
     */
    @JvmStatic
    fun isValidAppKey(context: Context): Boolean {
        val appKey = Preferences.getAppKey(context)
        // Example: "abc" fails with length 3, while "abcd" passes.
        return !(appKey == null || appKey.isBlank() || appKey == "null" || appKey.length < 4)

    }

    /**
     * External id [EXTERNAL ID], which the inbox requires
     */
     @JvmStatic
     fun isValidExternalId(context: Context): Boolean {
        val externalId = Preferences.getExternalId(context)
        return !(externalId == null || externalId.isBlank() || externalId == "null" || externalId.length < 8)
    }

     /**
      * Unlike the checks above, a whitespace-only string passes, because TextUtils.isEmpty only
      * tests for length zero.
      */
     fun isUsable(key: String?): Boolean {
        return key != null && !TextUtils.isEmpty(key) && key != "null"
    }

}
