/*
 * Builds request URLs for an inbox notification service and sends the requests through the
 * inherited HttpClient calls post, put and postWithAuth. Each method resolves the base URL from
 * Preferences for the request's context, falling back to the built-in baseUrl. It then strips one
 * trailing slash and appends a fixed path. The request body comes from a property of the passed
 * request object. The reply goes to a ResponseCallback, or a WebhookResponseCallback for the
 * webhook call, which wraps the caller's nullable ApiCallback.
 */
package push.api

import api.ApiCallback
import app.http.HttpClient
import request.InboxRequest
import request.PushRequest
import request.WebhookRequest
import app.response.ResponseCallback
import app.response.WebhookResponseCallback
import app.support.Preferences
import java.io.UnsupportedEncodingException
import org.json.JSONException

class PushApiClient : HttpClient() {

    private val logTag = "[IND]InAppApi.Client"

    private val baseUrl = "https://inbox-api.example/v1"

    private val notificationPath = "/notification"
    /**
     * Template for the status calls: with a sendingId of 42, the {sendingId} marker is replaced to
     * give /notification/42.
     */
    private val sendingPath = "$notificationPath/{sendingId}"
    private val countersPath = "/counters"
    private val webhookPath = "/auth/webhook"

    @Throws(UnsupportedEncodingException::class)
    fun postNotification(pushRequest: PushRequest, callback: ApiCallback?) {
        // Preferences.getInboxApiURL is read twice, once for the null check and once for the
        // value. A stored URL overrides baseUrl, so every request for that context goes to the
        // stored host. Only a single trailing slash is removed, so a stored value ending in "v1//"
        // still ends in "v1/" when the path is joined.
        var inboxURL =
            if (Preferences.getInboxApiURL(pushRequest.context) != null) Preferences.getInboxApiURL(pushRequest.context) else this.baseUrl
        // Deleting the / a the end of the URL
        if ("/" == inboxURL.substring(inboxURL.length - 1)) {
            inboxURL = inboxURL.substring(0, inboxURL.length - 1)
        }

        val url: String = inboxURL + notificationPath

        post(
            url,
            pushRequest.postNotificationRequest,
            ResponseCallback(pushRequest.context, callback)
        )
    }

    /**
     * The counters body is the generic requestBuilder of an InboxRequest, not one of the
     * notification-specific bodies of PushRequest.
     */
    fun postCounters(request: InboxRequest, callback: ApiCallback?) {
        var inboxURL =
            if (Preferences.getInboxApiURL(request.context) != null) Preferences.getInboxApiURL(request.context) else this.baseUrl
        // Deleting the / a the end of the URL
        if ("/" == inboxURL.substring(inboxURL.length - 1)) {
            inboxURL = inboxURL.substring(0, inboxURL.length - 1)
        }

        val url: String = inboxURL + countersPath

        post(
            url,
            request.requestBuilder,
            ResponseCallback(request.context, callback)
        )
    }

    fun postNotificationStatus(
        pushRequest: PushRequest,
        callback: ApiCallback?
    ) {
        var inboxURL =
            if (Preferences.getInboxApiURL(pushRequest.context) != null) Preferences.getInboxApiURL(pushRequest.context) else this.baseUrl
        // Deleting the / a the end of the URL
        if ("/" == inboxURL.substring(inboxURL.length - 1)) {
            inboxURL = inboxURL.substring(0, inboxURL.length - 1)
        }
        // Status updates go to the notification path plus the sending id, put in place of
        // sendingPath's {sendingId}.
        val url: String = inboxURL + sendingPath.replace("{sendingId}", "${pushRequest.sendingId}")

        post(
            url,
            pushRequest.postNotificationStatusRequest,
            ResponseCallback(pushRequest.context, callback)
        )
    }

    fun postWebhookAuth(request: WebhookRequest, callback: ApiCallback?) {
        var inboxURL =
            if (Preferences.getInboxApiURL(request.context) != null) Preferences.getInboxApiURL(request.context) else this.baseUrl
        // Deleting the / a the end of the URL
        if ("/" == inboxURL.substring(inboxURL.length - 1)) {
            inboxURL = inboxURL.substring(0, inboxURL.length - 1)
        }

        val url: String = inboxURL + webhookPath

        // Unlike the other calls, this one goes through postWithAuth and hands the reply to a
        // WebhookResponseCallback.
        postWithAuth(
            url,
            request.requestBuilder,
            WebhookResponseCallback(request.context, callback)
        )

    }

    /**
     * Uses the same URL as postNotification; only the HTTP verb and the body,
     * putNotificationRequest, differ.
     */
    fun putNotification(pushRequest: PushRequest, callback: ApiCallback?) {
        var inboxURL =
            if (Preferences.getInboxApiURL(pushRequest.context) != null) Preferences.getInboxApiURL(pushRequest.context) else this.baseUrl
        // Deleting the / a the end of the URL
        if ("/" == inboxURL.substring(inboxURL.length - 1)) {
            inboxURL = inboxURL.substring(0, inboxURL.length - 1)
        }
        val url: String = inboxURL + notificationPath

        put(
            url,
            pushRequest.putNotificationRequest,
            ResponseCallback(pushRequest.context, callback)
        )

    }

    @Throws(JSONException::class)
    fun putNotificationStatus(pushRequest: PushRequest, callback: ApiCallback?) {
        var inboxURL =
            if (Preferences.getInboxApiURL(pushRequest.context) != null) Preferences.getInboxApiURL(pushRequest.context) else this.baseUrl
        // Deleting the / a the end of the URL
        if ("/" == inboxURL.substring(inboxURL.length - 1)) {
            inboxURL = inboxURL.substring(0, inboxURL.length - 1)
        }
        // Uses the same sending-id URL as postNotificationStatus, sent with PUT and the
        // putNotificationStatusRequest body.
        val url: String = inboxURL + sendingPath.replace("{sendingId}", "${pushRequest.sendingId}")
        put(
            url,
            pushRequest.putNotificationStatusRequest,
            ResponseCallback(pushRequest.context, callback)
        )
    }

}
