/*
 * Carries one request's query string and JSON body. Subclasses gather fields and call body, which
 * puts the identifiers read from Preferences onto a fresh instance.
 */
package request

import android.content.Context
import app.support.Preferences
import org.json.JSONObject

/**
 * What the HTTP layer sends: the query string added to the URL (without "?") and the JSON body.
 */
open class RequestBuilder(var context: Context) {
    var query: String? = null
    var params: JSONObject? = null

    /**
     * A request whose body identifies the app, the device and the user (appKey, deviceId,
     * externalId), with the given fields; null values are left out.
     */
    protected fun body(vararg fields: Pair<String, Any?>): RequestBuilder {
        val json = JSONObject()
            .put("appKey", Preferences.getAppKey(context))
            .put("deviceId", Preferences.getDeviceId(context))
            .put("externalId", Preferences.getExternalId(context))
        // Fields are put after the identifiers, so a field with the same name replaces one of
        // them, and a null value removes its key.
        fields.forEach { (key, value) -> json.put(key, value) }
        // A new builder is returned, not this one, so this object's own query and params never
        // carry over.
        return RequestBuilder(context).also { it.params = json }
    }
}
