package request

import android.content.Context
import org.json.JSONObject

/**
 * What the HTTP layer sends: the query string added to the URL (without "?") and the JSON body.
 */
open class RequestBuilder(var context: Context) {
    var query: String? = null
    var params: JSONObject? = null
}
