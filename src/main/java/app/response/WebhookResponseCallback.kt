/*
 * Accepts a bare-text body as success by wrapping it when JSON parsing fails; other statuses
 * behave as in ResponseCallback.
 */
package app.response

import android.content.Context
import api.ApiCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * The answer of the webhook that issues inbox tokens: a JSON object with "token", or the bare
 * token, which is wrapped as {"token": body}.
 */
class WebhookResponseCallback(context: Context, callback: ApiCallback?) : ResponseCallback(context, callback) {
    override fun parse(body: String): JSONObject = try {
        super.parse(body)
    } catch (e: JSONException) {
        // Trimmed, so a body of "abc\n" gives {"token":"abc"}.
        JSONObject().put("token", body.trim())
    }
}
