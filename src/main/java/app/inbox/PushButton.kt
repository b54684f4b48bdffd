/*
 * Turns one button definition, given as a JSON string or object, into a label, a PushAction and an
 * array of topic names, stored on fields inherited from ApiResponse. Missing keys leave their
 * fields untouched.
 */
package app.inbox

import app.push2.ApiResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PushButton @Throws(JSONException::class) constructor(json: Any?) : ApiResponse() {
    init {
        if (json != null) {
            val button: JSONObject
            button = if (json is String) {
                JSONObject(json)
            } else {
                // Any value that is neither a String nor a JSONObject throws ClassCastException.
                json as JSONObject
            }
            if (button.has("label")) {
                label = button.getString("label")
            }
            if (button.has("action")) {
                action = PushAction(button["action"])
            }
            if (button.has("topics")) {
                val topicArray: JSONArray
                val topicsObj = button["topics"]
                topicArray = if (topicsObj is String) {
                    // A string that starts with [ is parsed as a JSON array; any other string
                    // becomes a one-element array, so "news" yields topics ["news"].
                    if (topicsObj.toString().startsWith("[")) JSONArray(topicsObj.toString()) else JSONArray("[\"$topicsObj\"]")
                } else topicsObj as JSONArray
                // An empty topics array leaves topics null.
                if (topicArray.length() > 0) {
                    topics = arrayOfNulls<String>(topicArray.length())
                    for (i in 0 until topicArray.length()) {
                        topics?.set(
                            i, topicArray.getString(
                                i
                            )
                        )
                    }
                }
            }
        }
    }

    companion object
}
