/*
 * Builds app records from server JSON, taking missing fields as null and a missing id as 0.
 * fromArray accepts mixed arrays and looks bare ids up in the list of external apps stored in the
 * push preferences. parseAll is the same call under another name.
 */
package app.push

import android.content.Context
import obvilix.PushPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * An app of the same owner known to the server: {"id", "name", "code"}.
 */
class ExternalApp(json: JSONObject) {
    val id: Int = json.optInt("id")
    val name: String? = if (json.has("name")) json.getString("name") else null
    val code: String? = if (json.has("code")) json.getString("code") else null

    companion object {
        /**
         * Takes full entries or bare ids (the form DeviceInfo stores); an id is completed from the
         * stored list of external apps when it is there.
         */
        fun fromArray(context: Context, array: JSONArray): Array<ExternalApp> {
            // Read once per call; with nothing stored, every bare id stays an id-only record.
            val known = PushPreferences.getExternalApps(context)?.let { JSONArray(it) } ?: JSONArray()
            return Array(array.length()) { i ->
                val entry = array.get(i)
                if (entry is JSONObject) ExternalApp(entry) else {
                    val id = array.getInt(i)
                    // The first stored entry with the same id wins. For [7] with stored
                    // [{"id":7,"name":"A"}], the result has id 7 and name "A".
                    val match = (0 until known.length()).map { known.getJSONObject(it) }.firstOrNull { it.optInt("id") == id }
                    ExternalApp(match ?: JSONObject().put("id", id))
                }
            }
        }

        fun parseAll(context: Context, array: JSONArray): Array<ExternalApp> = fromArray(context, array)
    }
}
