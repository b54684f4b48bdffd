/*
 * Both methods are abstract, so an implementation must handle success and error alike.
 */
package app.inapp.callback

import app.inapp.InAppErrorModel

/**
 * The result of a topic subscription change: the device's topic codes as a JSON array text.
 */
abstract class TopicsCallback {
    abstract fun onSuccess(topicCodes: String)
    abstract fun onError(errorModel: InAppErrorModel)
}
