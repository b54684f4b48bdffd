/*
 * Both entry points may be called from any thread and post their work to the main looper, so the
 * wrapped callback always runs on the main thread. A null callback makes every answer a no-op.
 * Subclasses change how a success body is parsed by overriding parse.
 */
package app.response

import android.content.Context
import android.os.Handler
import android.os.Looper
import api.ApiCallback
import app.push2.ErrorCode
import app.support.ErrorMapper
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns an HTTP answer into the callback's events on the main looper: a 2xx body as JSON to
 * onSuccess (an empty body as an empty object), any other status to onError with the error of
 * that status and the body as description.
 */
open class ResponseCallback(val context: Context, private val callback: ApiCallback?) {
    private val handler = Handler(Looper.getMainLooper())

    @Throws(JSONException::class)
    protected open fun parse(body: String): JSONObject = if (body.isBlank()) JSONObject() else JSONObject(body)

    fun onResponse(status: Int, body: String) {
        handler.post {
            // Only 200 to 299 count as success; a 2xx body that is not JSON goes to onError as a
            // general error, not to onSuccess.
            if (status in 200..299) {
                val json = try {
                    parse(body)
                } catch (e: JSONException) {
                    callback?.onError(ErrorMapper.createErrorInfo(ErrorCode.GENERAL_ERROR, e.message))
                    return@post
                }
                callback?.onSuccess(json)
            } else {
                // The status itself selects the error, with the server's body passed as the
                // description; a 404, for instance, becomes the error for 404.
                callback?.onError(ErrorMapper.createErrorInfoById(status, body))
            }
        }
    }

    fun onFailure(e: Exception) {
        // An exception carries no status, so it maps to the general error with the exception's
        // message.
        handler.post { callback?.onError(ErrorMapper.createErrorInfo(ErrorCode.GENERAL_ERROR, e.message)) }
    }
}
