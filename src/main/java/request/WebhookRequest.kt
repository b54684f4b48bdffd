/*
 * Sends the host's authentication JSON as payload along with the identifiers; until setPayload is
 * called, the body has no payload key.
 */
package request

import android.content.Context
import org.json.JSONObject

/**
 * The request for an inbox token: the host's authentication JSON under "payload".
 */
class WebhookRequest(context: Context) : RequestBuilder(context) {
    private var payload: JSONObject? = null

    fun setPayload(payload: JSONObject) { this.payload = payload }

    val requestBuilder: RequestBuilder get() = body("payload" to payload)
}
