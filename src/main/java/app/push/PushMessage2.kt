package app.push

import app.push2.ApiResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * Parses a push payload given as a JSON string or a JSONObject. A null payload leaves every field
 * unset.
 */
class PushMessage2(obj: Any?): ApiResponse(){

    init {
        obj?.let {
            try {
                var json = JSONObject()
                json = when (obj) {
                    is String -> JSONObject(obj)
                    else -> {
                        // Any other type fails this cast. The catch below only prints it, so the
                        // message stays empty.
                        obj as JSONObject
                    }
                }
                if(json.has("label")){
                    this.message = json.getString("label")
                }
                if(json.has("action")) {
                    this.data = PushAction(json["action"])
                }
                // "topics" may be a JSON array, a JSON-array string, or a single topic name. For
                // example, "news" becomes ["news"].
                if(json.has("topics")) {
                    var jsonArray : JSONArray = JSONArray()
                    val topicsObj = json["topics"]
                    jsonArray = when (topicsObj) {
                        is String -> {
                            if (topicsObj.startsWith("[")) JSONArray(topicsObj)
                            else JSONArray().put(topicsObj)
                        }
                        else -> {
                            topicsObj as JSONArray
                        }
                    }
                    // An empty topic list leaves fields untouched.
                    if(jsonArray.length() > 0){
                        fields = arrayOfNulls<String>(jsonArray.length())
                        for(i in 0..< jsonArray.length()){
                            if(fields != null)
                                fields!![i] = jsonArray.getString(i)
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
        json.put("label",this.message)
        // A null data value is written as the text "null".
        json.put("action","${this.data}")
        json.put("topics", JSONArray(this.fields?.toList()))
        return json.toString()
    }

    companion object Static{

    }
}
