/*
 * Builds the inbox counters body, which holds only the app, device and user identifiers.
 */
package request

import android.content.Context

/**
 * The inbox's counters request.
 */
class InboxRequest(context: Context) : RequestBuilder(context) {
    val requestBuilder: RequestBuilder get() = body()
}
