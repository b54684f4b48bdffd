/*
 * Reads inbox counters for clicked, sent and deleted messages, each defaulting to 0, plus an
 * optional unread block with a count and a last access time; the nested UnreadStats parses that
 * block.
 */
package app.inbox

import org.json.JSONException
import org.json.JSONObject

class InboxStats @Throws(JSONException::class) constructor(json: JSONObject) {

    var click = 0
        private set
    var sent = 0
        private set
    var deleted = 0
        private set
    var unread : UnreadStats? = null
        private set

    private val clickKey = "click";
    private val sentKey = "sent";
    private val deletedKey = "deleted";
    private val unreadKey = "unread";

    init {
        if(json.has(clickKey))
            click = json.getInt(clickKey);

        if(json.has(sentKey))
            sent = json.getInt(sentKey);

        if(json.has(deletedKey))
            deleted = json.getInt(deletedKey);

        // getJSONObject throws JSONException if unread holds anything other than an object, such
        // as JSON null or a number.
        if(json.has(unreadKey)) {
            val jUnread = json.getJSONObject(unreadKey)
            unread = UnreadStats(jUnread);
        }
    }


    /**
     * As an inner class, each UnreadStats keeps a reference to the InboxStats that made it; its
     * fields stay null when their keys are missing, and a non-JSONObject argument throws
     * ClassCastException.
     */
    inner class UnreadStats @Throws(JSONException::class) constructor(obj: Any) {
        var count: Int? = null
            private set
        var lastAccess: String? = null
            private set

        private val countKey = "count";
        private val lastAccessKey = "lastAccess";

        init {
            val jObj = obj as JSONObject

            if(jObj.has(countKey))
                count = jObj.getInt(countKey);

            if(jObj.has(lastAccessKey))
                lastAccess = jObj.getString(lastAccessKey);
        }
    }
}
