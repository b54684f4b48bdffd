/*
 * Reads an inbox category's numeric id, code and name from a JSON object, leaving each null when
 * its key is absent or the whole object is null.
 */
package app.inbox

import org.json.JSONException
import org.json.JSONObject

class InboxCategory @Throws(JSONException::class) constructor(json: JSONObject?) {

    var id : Int? = null
        private set
    var code : String? = null
        private set
    var name : String? = null
        private set

    private val idKey = "ID";
    private val codeKey = "CODE"
    private val nameKey = "name"
    init {
        if(json != null) {
            if (json.has(idKey)) {
                // getInt throws JSONException when the ID value can't be read as a number.
                id = json.getInt(idKey)
            }
            if (json.has(codeKey)) {
                code = json.getString(codeKey)
            }
            if (json.has(nameKey)) {
                name = json.getString(nameKey)
            }
        }
    }
}
