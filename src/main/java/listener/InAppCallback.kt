/*
 * The four rejection callbacks receive the in-app together with the error for the rule it broke.
 * onLoaded receives only the usable in-app, and onNotFound receives nothing.
 */
package listener

import app.inapp.InAppErrorModel
import app.inapp.InAppNotification

/**
 * The outcome of looking an in-app up in the cache, in the order the rules are checked.
 */
abstract class InAppCallback {
    abstract fun onExpired(inApp: InAppNotification, errorModel: InAppErrorModel)
    abstract fun onDismissedForever(inApp: InAppNotification, errorModel: InAppErrorModel)
    abstract fun onWasShownManyTimes(inApp: InAppNotification, errorModel: InAppErrorModel)
    abstract fun onWasClickedManyTimes(inApp: InAppNotification, errorModel: InAppErrorModel)
    abstract fun onLoaded(inApp: InAppNotification)
    abstract fun onNotFound()
}
