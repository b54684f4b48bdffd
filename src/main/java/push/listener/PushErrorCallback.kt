/*
 * Adapts ApiCallback so subclasses get a success signal with the JSON dropped, while error models
 * are passed straight through. handlePushError unpacks a PushErrorModel into the three arguments
 * of handleErrorDetails.
 */
package push.listener

import android.content.Context
import api.ApiCallback
import app.push.PushErrorModel
import app.push2.ErrorModel
import org.json.JSONObject

abstract class PushErrorCallback(private val appContext: Context) : ApiCallback() {

    override fun onSuccess(jsonObject: JSONObject?) {
        handleSuccess()
    }

    abstract fun handleSuccess()

    override fun onError(errorModel: ErrorModel) {
        handleError(errorModel)
    }

    abstract fun handleError(errorModel: ErrorModel)

    abstract fun handleErrorDetails(errorId: Int, errorMessage: String?, descriptionMessage: String?)

    /**
     * The !! on errorId throws a NullPointerException when the model has no error id, before
     * handleErrorDetails runs.
     */
    fun handlePushError(pushErrorModel: PushErrorModel) {
        handleErrorDetails(
            pushErrorModel.errorCode.errorId!!,
            pushErrorModel.errorMessage.errorMessage,
            pushErrorModel.descriptionMessage
        )
    }

}
