package app.inbox

import app.push2.ApiResponse
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * json may be a JSONObject or a string holding one. Any other non-null type throws
 * ClassCastException.
 */
class PushButton @Throws(JSONException::class) constructor(json: Any?) : ApiResponse() {
    init {
        if (json != null) {
            val button: JSONObject
            button = if (json is String) {
                JSONObject(json)
            } else {
                json as JSONObject
            }
            if (button.has("label")) {
                message = button.getString("label")
            }
            if (button.has("action")) {
                data = PushAction(button["action"])
            }
            if (button.has("topics")) {
                val gifArray: JSONArray
                val gif = button["topics"]
                // Same rule as "gif": a string not starting with "[" becomes a one-element array.
                gifArray = if (gif is String) {
                    if (gif.toString().startsWith("[")) JSONArray(gif.toString()) else JSONArray("[\"$gif\"]")
                } else gif as JSONArray
                // An empty topics array leaves fields null.
                if (gifArray.length() > 0) {
                    fields = arrayOfNulls<String>(gifArray.length())
                    for (i in 0 until gifArray.length()) {
                        fields?.set(
                            i, gifArray.getString(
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
