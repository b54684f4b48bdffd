package app.push

import android.content.Context
import app.push2.ContentLayout
import app.push2.ViewConfig
import app.support.SecretDataUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PushMessage() :ViewConfig(){

    constructor(context: Context, strJson: String?): this(context,if(strJson != null) JSONObject(strJson) else  null)

    /**
     * Nothing is read unless "appKey" is present; otherwise every field keeps its default. Parse
     * and cast failures are not caught and leave the constructor.
     */
    constructor(context: Context?, json: JSONObject?): this(){
        if(json != null && json.has("appKey")) {
            label = json.getString("appKey")
            if(json.has("id")) {
                // "id" fills both width and height; a later "pushId" overwrites height.
                width = json.getInt("id")
                height = json.getInt("id")
            }
            if(json.has("title")) color = json.getString("title")
            if(json.has("body")) template = json.getString("body")
            if(json.has("icon")) closeText = json.getString("icon")
            if(json.has("image")) hint = json.getString("image")
            if(json.has("isDisposable")) enabled = json.getBoolean("isDisposable")
            val gifs =  if(json.has("gif")) {
                val str = json.get("gif")
                var jsonArray = JSONArray()
                if(str is String){
                    // A string not starting with "[" becomes a one-element array, e.g. "a.gif"
                    // gives ["a.gif"]. A non-string value must already be a JSONArray.
                    if(str.startsWith("["))jsonArray = JSONArray(str) else jsonArray = JSONArray().put(str)
                } else{
                    jsonArray = str as JSONArray
                }
                jsonArray
            } else{
                null
            }
            if(gifs != null && gifs!!.length()>0) {
                tags = ArrayList()
                for (x in 0 until gifs.length()) {
                    tags?.add(gifs.getString(x))
                }
            }
            // action is always created, wrapping null when the key is absent.
            action = PushAction(if(json.has("action"))  json.get("action") else null)
            val buttons = if(json.has("buttons")) {
                val str = json.get("buttons")
                var jsonArray = JSONArray()
                if(str is String){
                    // A string value must be JSON array text; anything else must already be a
                    // JSONArray.
                    jsonArray = JSONArray(str)
                } else{
                    jsonArray = str as JSONArray
                }
                jsonArray
            } else{
                null
            }
            if(buttons != null && buttons!!.length()>0) {
                this.buttons = ArrayList()
                for(x in 0 until buttons.length()){
                    this.buttons?.add(PushMessage2(buttons.get(x)))
                }
            }
            // An absent or unknown layout name falls back to layout_native.
            layoutType = ContentLayout.layout_native
            if(json.has("layout")) layoutType = parseLayout(json.getString("layout"))
            if(json.has("data")) message = json.getString("data")
            // True for Boolean true, a string equal to "true" ignoring case, or a nonzero Int.
            // False when absent or of any other type.
            cancelable = if(json.has("silent")) ((json.get("silent") is Boolean && json.getBoolean("silent")) || (json.get("silent") is String && json.getString("silent").toBoolean()) || (json.get("silent") is Int && json.getInt("silent") != 0)) else false
            // Only read when a Context is given, so the constructors without one never set title.
            // Without securedKey the value is taken as it is.
            if(json.has("securedData") && context!= null) {
                val str: String?
                if(json.has("securedKey")){
                    val secretDataUtils = SecretDataUtils()
                    val key = SecretDataUtils().getPrivateKey(context)
                    val securedKey = json.getString("securedKey")
                    val data = json.getString("securedData")
                    str = secretDataUtils.decryptPush(key, securedKey, data)
                }else{
                    str = json.getString("securedData")
                }
                title = str
            }
            if(json.has("sendingId")) subtitle = json.getString("sendingId")
            if(json.has("campaignId")) description = json.getString("campaignId")
            if(json.has("pushId")) height = json.getInt("pushId")
            if(json.has("journeyStateId")) {
                // Accepts an Int or a numeric string; a non-numeric string throws. Any other type
                // returns early, which skips nothing since this is the last step.
                duration = if(json.get("journeyStateId") is Int) {
                    json.getInt("journeyStateId")
                }else{
                    if(json.get("journeyStateId") is String ){
                        json.getString("journeyStateId").toInt()
                    } else{
                        return
                    }
                }
            }
        }
    }

    constructor(strJson: String?): this(if(strJson != null)  JSONObject(strJson) else  null)

    constructor(json: JSONObject?): this(null, json)

    var action: PushAction? = null
        private set
    var buttons: ArrayList<PushMessage2>? = null
        private set

    fun parseLayout(layout: String): ContentLayout{
        // Exact, case-sensitive match on the enum name.
        val contentLayout = if(ContentLayout.half_width.name == layout){
            ContentLayout.half_width
        } else{
            if(ContentLayout.full_width.name == layout){
                ContentLayout.full_width
            }  else{
                if(ContentLayout.custom.name == layout){
                    ContentLayout.custom
                }  else{
                    ContentLayout.layout_native
                }
            }
        }
        return contentLayout
    }

    /**
     * Mirrors the constructor keys, but action and buttons are written as strings, "id" comes from
     * width, and securedData holds the already decoded title with no securedKey. Parsing this back
     * with a Context therefore reads it as plain text.
     */
    override fun toString(): String {
        val json = JSONObject()
        try {
            json.put("appKey", label)
            json.put("id", width)
            json.put("title", color)
            json.put("body", template)
            json.put("isDisposable", enabled)
            if(closeText != null) json.put("icon", closeText)
            if(hint != null) json.put("image", hint)
            if(tags != null ) {
                var jsonArray = JSONArray()
                for (tag in tags!!) {
                    // put returns the same array, so the reassignment changes nothing.
                    jsonArray = jsonArray.put(tag)
                }
                json.put("gif", jsonArray)
            }
            if(action != null) json.put("action", action.toString())
            if(buttons != null ) {
                val jsonArray = JSONArray()
                for (button in buttons!!) {
                    jsonArray.put(button.toString())
                }
                json.put("buttons", jsonArray)
            }
            json.put("layout", layoutType)
            if(message != null)  json.put("data", message)
            json.put("silent", cancelable)
            json.put("securedData", title)
            json.put("sendingId", subtitle)
            json.put("campaignId", description)
            json.put("pushId", height)
            json.put("journeyStateId", duration)
        }catch (e: JSONException){
            e.printStackTrace()
        }
        return json.toString()
    }
    companion object {
    }
}
