/*
 * Implementations may throw JSONException while building the object.
 */
package json

import org.json.JSONException
import org.json.JSONObject

/**
 * An object that describes itself as JSON.
 */
interface JsonConvertible {
    @Throws(JSONException::class)
    fun toJson(): JSONObject
}
