/*
 * Passes the raw object to PushAction's constructor, which may throw JSONException, and keeps it
 * privately.
 */
package app.push2

import org.json.JSONException

open class JsonWrapper @Throws(JSONException::class) constructor(obj: Any?): PushAction(obj) {
    companion object {
    }

    private val json: Any? = obj
}
