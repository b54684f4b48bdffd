/*
 * All parsing happens in init: a string is parsed as JSON first, then label, action and topics are
 * copied into the inherited fields when present. Any failure is printed and stops the parse at
 * that point, so fields set before it keep their values. toString writes the three fields back as
 * JSON.
 */
package app.push

import app.push2.ApiResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses one button of a push ({"label", "action", "topics"}) given as a JSON string or a
 * JSONObject. A null button leaves every field unset.
 */
class PushButton(obj: Any?): ApiResponse(){

    init {
        obj?.let {
            try {
                var json = JSONObject()
                json = when (obj) {
                    is String -> JSONObject(obj)
                    else -> {
                        // Any other type fails this cast. The catch below only prints it, so the
                        // label stays empty.
                        obj as JSONObject
                    }
                }
                if(json.has("label")){
                    this.label = json.getString("label")
                }
                if(json.has("action")) {
                    // The raw action value, of whatever JSON type, is handed to PushAction to
                    // parse.
                    this.action = PushAction(json["action"])
                }
                // "topics" may be a JSON array, a JSON-array string, or a single topic name. For
                // example, "news" becomes ["news"].
                if(json.has("topics")) {
                    var jsonArray : JSONArray = JSONArray()
                    val topicsObj = json["topics"]
                    jsonArray = when (topicsObj) {
                        is String -> {
                            // A string starting with '[' is parsed as an array; any other string
                            // becomes a one-element array.
                            if (topicsObj.startsWith("[")) JSONArray(topicsObj)
                            else JSONArray().put(topicsObj)
                        }
                        else -> {
                            topicsObj as JSONArray
                        }
                    }
                    // An empty topic list leaves topics untouched.
                    if(jsonArray.length() > 0){
                        // Sized from the JSON array, with each entry read by getString.
                        topics = arrayOfNulls<String>(jsonArray.length())
                        for(i in 0..< jsonArray.length()){
                            if(topics != null)
                                topics!![i] = jsonArray.getString(i)
                        }
                    }
                }
            }catch(ex: Exception){
                ex.printStackTrace()
            }
        }
    }

    override fun toString(): String {
        val json = JSONObject()
        // A null label leaves the key out, since JSONObject.put with a null value removes the key.
        json.put("label",this.label)
        // A null action value is written as the text "null".
        json.put("action","${this.action}")
        // A null topics array becomes an empty JSON array.
        json.put("topics", JSONArray(this.topics?.toList()))
        return json.toString()
    }

    companion object Static{

    }
}
