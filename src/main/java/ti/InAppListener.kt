/*
 * Gives every callback an empty or forwarding default, so a subclass overrides only the events it
 * needs. The detailed events call the summary ones. Overriding a detailed event without calling
 * super stops its summary event, while overriding only a summary event catches all of its sources.
 */
package ti

import android.webkit.WebView
import app.inapp.InAppErrorCode
import app.inapp.InAppErrorModel
import app.inapp.InAppNotification
import inapp.InAppErrorFactory

/**
 * Events of an in-app's display. The display code reports onLoad, onShow, onClose, onShowTimeEnd,
 * onError(code, view, message) and the cache outcomes; by default these pass on to the summary
 * events: onShow to onOpened, onClose to onClosed, the refusals to onShowError, and a display
 * error to onError(inApp, error).
 */
open class InAppListener {
    open fun onLoad(inApp: InAppNotification?) {}

    open fun onShow(code: String?, view: WebView?) {
        onOpened()
    }

    open fun onClose() {
        onClosed()
    }

    /**
     * The end of the show time has no summary event by default.
     */
    open fun onShowTimeEnd(code: String?, view: WebView?, time: Int) {}

    open fun onError(code: String?, view: WebView?, message: String?) {
        // The wrapped error carries no in-app, so onError(inApp, error) receives null for inApp
        // and an INAPP_SHOW_INAPP_ERROR with the message.
        onError(null, InAppErrorFactory.createErrorModel(InAppErrorCode.INAPP_SHOW_INAPP_ERROR, message))
    }

    open fun onExpired(inApp: InAppNotification?, errorModel: InAppErrorModel?) {
        onShowError(inApp, errorModel)
    }

    open fun onDismissedForever(inApp: InAppNotification?, errorModel: InAppErrorModel?) {
        onShowError(inApp, errorModel)
    }

    open fun onWasShownManyTimes(inApp: InAppNotification?, errorModel: InAppErrorModel?) {
        onShowError(inApp, errorModel)
    }

    open fun onWasClickedManyTimes(inApp: InAppNotification?, errorModel: InAppErrorModel?) {
        onShowError(inApp, errorModel)
    }

    open fun onAction(inApp: InAppNotification?) {}

    open fun onShowError(inApp: InAppNotification?, errorModel: InAppErrorModel?) {}

    open fun onActionError(inApp: InAppNotification?, errorModel: InAppErrorModel?) {}

    open fun onOpened() {}

    open fun onClosed() {}

    open fun onDismissError(inApp: InAppNotification?, errorModel: InAppErrorModel?) {}

    open fun onError(inApp: InAppNotification?, errorModel: InAppErrorModel?) {}

    /**
     * The page events are not routed anywhere; they reach the host only when overridden.
     */
    open fun onPageStarted(code: String?, view: WebView?) {}

    open fun onPageFinished(code: String?, view: WebView?, time: Int) {}

    open fun onReceivedError(code: String?, view: WebView?, description: String?) {}
}
