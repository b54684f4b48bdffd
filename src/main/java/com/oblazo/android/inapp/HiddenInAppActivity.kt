/*
 * Invisible activity that handles an in-app message intent and then finishes at once. It reports
 * the intent to InAppManager, then may forward an embedded action intent. Before launch, that
 * intent loses its URI grant flags and selector. It starts only when it resolves to an exported
 * activity. Otherwise the app's own launcher activity opens.
 */
package com.oblazo.android.inapp

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.support.LogBuilder
import inappcore.InAppManager

class HiddenInAppActivity : AppCompatActivity() {
    private val tag = "HiddenInAppActivity"
    private var logger: LogBuilder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logger = LogBuilder(tag, this)
        // Intents without the in-app id are not processed, and the activity just closes.
        if (intent != null && intent.hasExtra("StatisticInAppService.EXTRA_INAPP_ID")) {
            InAppManager.handleInAppIntent(applicationContext, intent)
            if (intent.hasExtra("StatisticInAppService.EXTRA_INTENT_ACTION")) {
                val intentAction =
                    intent.getParcelableExtra<Intent>("StatisticInAppService.EXTRA_INTENT_ACTION")
                launchIntent(intentAction)
            }
        }
        // Runs whether or not anything was handled, so the activity never stays on screen.
        finish()
    }

    private fun launchIntent(intentAction: Intent?) {
        try {
            intentAction?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intentAction?.let {
                // Removing the grant flags keeps the forwarded intent from passing URI permissions
                // to its target.
                it.removeFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                        Intent.FLAG_GRANT_PREFIX_URI_PERMISSION
                )
                // With the selector cleared, the exported check below applies to the component
                // this intent itself resolves to.
                it.selector = null
            }

            val activityInfo = intentAction?.resolveActivityInfo(packageManager, 0)
            if (intentAction != null && activityInfo != null && activityInfo.exported) {
                startActivity(intentAction)
            } else {
                // No activity handles the action, so open the app's launcher activity instead
                val context = applicationContext
                val startAppIntent = context.packageManager.getLaunchIntentForPackage(packageName)
                startAppIntent?.addCategory(Intent.CATEGORY_LAUNCHER)
                context.startActivity(startAppIntent)
            }
        } catch (e: Exception) {
            // Exceptions from either start call are printed rather than propagated, including a
            // null launch intent when the package has none.
            e.printStackTrace()
        }
    }
}
