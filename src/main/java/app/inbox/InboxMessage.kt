/*
 * Builds one inbox entry from a server JSON object. Plain fields are copied when their keys exist,
 * the nested message becomes a PushNotification and the nested category becomes an InboxCategory.
 * The context is used to read the stored app key and is passed on so PushNotification can decrypt
 * secured data. The caller's lastAccess string decides the stale flag, which, unlike the other
 * properties, stays publicly writable.
 */
package app.inbox

import android.content.Context
import app.support.Preferences
import org.json.JSONException
import org.json.JSONObject

class InboxMessage @Throws(JSONException::class) constructor(context: Context, json: Any?, lastAccess: String?) {

    private val idKey = "id";
    private val externalIdKey = "externalId";
    private val sentAtKey = "sentAt";
    private val statusKey = "status";
    private val sendingIdKey = "sendingId";
    private val campaignIdKey = "campaignId";
    private val messageKey = "message";
    private val replacementsKey = "replacements";
    private val categoryKey = "category";

    var id = ""
        private set
    private var externalId = "";
    var sentAt: String? = null
        private set
    var status: String? = null
        private set
    var sendingId = 0
        private set
    var campaignId = 0
        private set
    var message: PushNotification? = null
        private set
    var category: InboxCategory? = null
        private set
    var stale = false

    init {
        if(json != null) {
            // A non-null json that is not a JSONObject throws ClassCastException here rather than
            // JSONException.
            val jMessage = json as JSONObject

            if (jMessage.has(idKey)) {
                id = jMessage.getString(idKey)
            }

            if (jMessage.has(externalIdKey)) {
                externalId = jMessage.getString(externalIdKey)
            }

            if (jMessage.has(sentAtKey)) {
                sentAt = jMessage.getString(sentAtKey)
            }

            if (jMessage.has(statusKey)) {
                // Only the three MessageStatus strings are accepted; any other value, including a
                // different letter case, leaves status null.
                when (jMessage.getString(statusKey)) {
                    MessageStatus.SENT.status -> status = MessageStatus.SENT.status
                    MessageStatus.CLICK.status -> status = MessageStatus.CLICK.status
                    MessageStatus.DELETED.status -> status = MessageStatus.DELETED.status
                }
            }

            if (jMessage.has(sendingIdKey)) {
                sendingId = jMessage.getInt(sendingIdKey)
            }

            if (jMessage.has(campaignIdKey)) {
                campaignId = jMessage.getInt(campaignIdKey)
            }

            if (jMessage.has(messageKey)) {
                val jPush = jMessage.getJSONObject(messageKey)
                // PushNotification parses nothing unless its object has an appKey, so the stored
                // key is written into the nested object first; this also changes the nested object
                // inside the caller's JSON.
                jPush.put("appKey", Preferences.getAppKey(context))
                message = PushNotification(context, jPush)
            }

            if (jMessage.has(categoryKey) && jMessage.get(categoryKey) is JSONObject) {
                category = InboxCategory(jMessage.getJSONObject(categoryKey))
            }

            // a message sent before the last inbox access is marked as stale
            val sent = sentAt
            if(sent != null && lastAccess != null) {
                // Compares the two strings character by character with String.compareTo, not as
                // parsed times, so the result follows time order only when both use the same
                // fixed-width format.
                if(sent < lastAccess)
                    stale = true
            }
        }
    }

    companion object {
        val notificationsKey = "notifications"
    }
}
