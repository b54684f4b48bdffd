/*
 * Reads the two optional fields, leaving each null when its key is absent.
 */
package app.push

import org.json.JSONObject

/**
 * A push topic: {"code", "name"}.
 */
class PushTopic(json: JSONObject) {
    val code: String? = if (json.has("code")) json.getString("code") else null
    val name: String? = if (json.has("name")) json.getString("name") else null
}
