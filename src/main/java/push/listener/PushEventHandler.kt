package push.listener

import app.push.PushErrorModel

/**
 * Receives the push token and push errors as separate callbacks.
 */
abstract class PushEventHandler {
    abstract fun onPushToken(token: String?)
    abstract fun onPushError(pushErrorModel: PushErrorModel)
}
