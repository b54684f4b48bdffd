/*
 * Renders an in-app's HTML in a WebView and turns the page's click call into the in-app's action.
 * All WebView setup runs on the main thread through onMain. The bridge method posts back to the
 * main thread, because WebView calls JavaScript interface methods on a background thread.
 * performAction hands the click to HiddenInAppActivity, with extras that
 * InAppManager.handleInAppIntent reads back.
 */
package pi

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.inapp.InAppErrorCode
import app.inapp.InAppNotification
import app.push2.PushAction
import com.oblazo.android.inapp.HiddenInAppActivity
import inapp.InAppErrorFactory
import ti.InAppListener

/**
 * Renders an in-app's page into a WebView on the main thread. The page calls OblazoInApp.onClick()
 * to run the in-app's action; page start, finish and errors go to the listener.
 */
object WebContentRenderer {
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun onMain(block: () -> Unit) {
        // Runs the block immediately when already on the main thread, so calls made there keep
        // their order; otherwise the block is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    fun render(context: Context, inApp: InAppNotification, webView: WebView, html: String, listener: InAppListener?) {
        // The code is read once, so every event of this render reports the same code, which may be
        // null.
        val code = inApp.schema?.code
        onMain {
            webView.settings.javaScriptEnabled = true
            // Registered before the page loads, so the page's scripts find OblazoInApp when they
            // run.
            webView.addJavascriptInterface(ActionInterface(context, inApp, listener), "OblazoInApp")
            webView.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    listener?.onPageStarted(code, view)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    // A missing showTime is reported as 0.
                    listener?.onPageFinished(code, view, inApp.properties?.showTime ?: 0)
                }

                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                    listener?.onReceivedError(code, view, error?.description?.toString())
                }
            }
            // With a null base URL the document counts as about:blank, so relative resource paths
            // in html do not resolve.
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        }
    }

    /**
     * Runs an action of the in-app through HiddenInAppActivity, which records the click, sends its
     * statistic and starts the target intent, if there is one.
     */
    fun performAction(context: Context, inApp: InAppNotification, action: PushAction, intent: Intent?, isApp: Boolean) {
        // FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity, and starting
        // an activity from another kind of context needs a new task.
        val trampoline = Intent(context, HiddenInAppActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("StatisticInAppService.EXTRA_INAPP_ID", inApp.inAppId)
            .putExtra("StatisticInAppService.EXTRA_ACTION", action.type?.toString())
            .putExtra("StatisticInAppService.EXTRA_INTENT_VERSION", inApp.version)
            .putExtra("com.oblazo.android.EXTRA_INAPP", inApp.toString())
        // Without a target intent, the trampoline receives only the click and statistic extras.
        intent?.let { trampoline.putExtra("StatisticInAppService.EXTRA_INTENT_ACTION", it) }
        context.startActivity(trampoline)
    }

    private class ActionInterface(val context: Context, val inApp: InAppNotification, val listener: InAppListener?) {
        @JavascriptInterface
        fun onClick() {
            mainHandler.post {
                try {
                    val action = inApp.properties.action
                    // isApp is true only for APP actions. toIntent runs inside the try, so
                    // anything it throws becomes onActionError.
                    performAction(context, inApp, action, action.toIntent(context), action.type == PushAction.ActionType.APP)
                    // onAction is reported only after performAction has returned without throwing.
                    listener?.onAction(inApp)
                } catch (e: Exception) {
                    listener?.onActionError(inApp, InAppErrorFactory.createErrorModel(InAppErrorCode.INAPP_ERROR, e.message))
                }
            }
        }
    }
}
