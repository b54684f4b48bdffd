/*
 * Returns a JSON object as the same instance or parses text into one; "[1]" or "abc" give null.
 */
package util

import org.json.JSONException
import org.json.JSONObject

/**
 * A JSON object given as itself or as its text; anything else, or unparsable text, gives null.
 */
object JsonObjectParser {
    fun parse(value: Any?): JSONObject? = when (value) {
        is JSONObject -> value
        is String -> try { JSONObject(value) } catch (e: JSONException) { null }
        else -> null
    }
}
