package push.listener

import app.push.PushErrorModel

/**
 * Receives raw push message text and push errors as separate callbacks.
 */
abstract class PushEventHandler {
    abstract fun onPushMessage(message: String?)
    abstract fun onPushError(pushErrorModel: PushErrorModel)
}
