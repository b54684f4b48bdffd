/*
 * Passes an action value, possibly null, to JsonWrapper and adds no behavior of its own.
 */
package app.inbox

import app.push2.JsonWrapper
import org.json.JSONException

class PushAction @Throws(JSONException::class) constructor(obj: Any?) : JsonWrapper(obj) {
    companion object
}
