/*
 * Parses a push payload into ViewConfig fields and serializes it back with toString. The String
 * constructors parse into a JSONObject and pass it on, and the constructors without a Context pass
 * null. Nothing is read unless the payload has appKey. Lenient readers accept arrays or strings
 * for gif and buttons, several types for silent, and Int or String for journeyStateId.
 */
package app.push

import android.content.Context
import app.push2.ContentLayout
import app.push2.ViewConfig
import app.support.SecretDataUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PushMessage() :ViewConfig(){

    /**
     * A null string yields an object left at its defaults. A malformed string throws from
     * JSONObject and is not caught.
     */
    constructor(context: Context, strJson: String?): this(context,if(strJson != null) JSONObject(strJson) else  null)

    constructor(context: Context?, json: JSONObject?): this(){
        if(json != null && json.has("appKey")) {
            appKey = json.getString("appKey")
            if(json.has("id")) {
                // "id" fills both id and pushId; a later "pushId" overwrites pushId.
                id = json.getInt("id")
                pushId = json.getInt("id")
            }
            if(json.has("title")) title = json.getString("title")
            if(json.has("body")) body = json.getString("body")
            if(json.has("icon")) icon = json.getString("icon")
            if(json.has("image")) image = json.getString("image")
            if(json.has("isDisposable")) isDisposable = json.getBoolean("isDisposable")
            // gif may be a JSON array, a string starting with "[" that is parsed as an array, or
            // any other string wrapped as a single item, e.g. "a.gif" becomes ["a.gif"].
            val gifArray =  if(json.has("gif")) {
                val str = json.get("gif")
                var jsonArray = JSONArray()
                if(str is String){
                    if(str.startsWith("["))jsonArray = JSONArray(str) else jsonArray = JSONArray().put(str)
                } else{
                    jsonArray = str as JSONArray
                }
                jsonArray
            } else{
                null
            }
            // An empty array leaves gifs null rather than an empty list.
            if(gifArray != null && gifArray.length()>0) {
                gifs = ArrayList()
                for (x in 0 until gifArray.length()) {
                    gifs?.add(gifArray.getString(x))
                }
            }
            // action is always assigned, wrapping null when the key is missing.
            action = PushAction(if(json.has("action"))  json.get("action") else null)
            // Unlike gif, a string value here must itself be a JSON array, or the parse throws.
            val buttons = if(json.has("buttons")) {
                val str = json.get("buttons")
                var jsonArray = JSONArray()
                if(str is String){
                    jsonArray = JSONArray(str)
                } else{
                    jsonArray = str as JSONArray
                }
                jsonArray
            } else{
                null
            }
            if(buttons != null && buttons.length()>0) {
                this.buttons = ArrayList()
                for(x in 0 until buttons.length()){
                    this.buttons?.add(PushButton(buttons.get(x)))
                }
            }
            // layout_native is the default when no layout key is present.
            layoutType = ContentLayout.layout_native
            if(json.has("layout")) layoutType = parseLayout(json.getString("layout"))
            if(json.has("data")) data = json.getString("data")
            // silent is true for Boolean true, for a string that toBoolean accepts
            // (case-insensitive "true"), or for a nonzero Int. For example, the string "1" gives
            // false.
            silent = if(json.has("silent")) ((json.get("silent") is Boolean && json.getBoolean("silent")) || (json.get("silent") is String && json.getString("silent").toBoolean()) || (json.get("silent") is Int && json.getInt("silent") != 0)) else false
            // Only read when a Context is given, so the constructors without one never set securedData.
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
                securedData = str
            }
            if(json.has("sendingId")) sendingId = json.getString("sendingId")
            if(json.has("campaignId")) campaignId = json.getString("campaignId")
            // A "pushId" key overrides the pushId copied from "id".
            if(json.has("pushId")) pushId = json.getInt("pushId")
            // A numeric string such as "12" becomes 12, and a non-numeric string throws
            // NumberFormatException. Any other type returns from the constructor, which skips
            // nothing because this is the last step.
            if(json.has("journeyStateId")) {
                journeyStateId = if(json.get("journeyStateId") is Int) {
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
    var buttons: ArrayList<PushButton>? = null
        private set

    /**
     * Matches exact, case-sensitive enum names. Any other text, such as "Half_width", falls back
     * to layout_native.
     */
    fun parseLayout(layout: String): ContentLayout{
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
     * Mirrors the constructor keys, but action and buttons are written as strings, and securedData
     * holds the already decoded text with no securedKey. Parsing this back with a Context therefore
     * reads it as plain text.
     */
    override fun toString(): String {
        val json = JSONObject()
        try {
            json.put("appKey", appKey)
            json.put("id", id)
            json.put("title", title)
            json.put("body", body)
            json.put("isDisposable", isDisposable)
            if(icon != null) json.put("icon", icon)
            if(image != null) json.put("image", image)
            if(gifs != null ) {
                var jsonArray = JSONArray()
                for (gif in gifs!!) {
                    jsonArray = jsonArray.put(gif)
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
            if(data != null)  json.put("data", data)
            json.put("silent", silent)
            json.put("securedData", securedData)
            json.put("sendingId", sendingId)
            json.put("campaignId", campaignId)
            json.put("pushId", pushId)
            json.put("journeyStateId", journeyStateId)
        }catch (e: JSONException){
            e.printStackTrace()
        }
        return json.toString()
    }
    companion object {
    }
}
