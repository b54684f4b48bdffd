/*
 * Fills a notification's display settings, inherited from ViewConfig, from a JSON payload, keeping
 * the raw object in payload. Nothing beyond payload is set unless the object carries an appKey, so
 * InboxMessage adds one first. Every key is optional: text fields are copied as strings, gif and
 * button lists are normalised from string or array form, the layout name goes through parseLayout,
 * and secured data is decrypted when a key and a context are present. Keys are read in a fixed
 * order, which matters where two keys write the same field.
 */
package app.inbox

import android.content.Context
import app.push2.ContentLayout
import app.push2.ViewConfig
import app.support.SecretDataUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PushNotification @Throws(JSONException::class) constructor(
    context: Context?,
    json: JSONObject?
) : ViewConfig() {
    private val payload: JSONObject?
    var action: PushAction? = null
        private set
    var buttons: ArrayList<PushButton>? = null
        private set

    /**
     * Matches the name exactly against three ContentLayout constants and falls back to
     * layout_native for anything else, so "full_width" maps to full_width while "Full_Width" gives
     * layout_native.
     */
    fun parseLayout(layout: String): ContentLayout {
        var layoutType = ContentLayout.layout_native
        if (ContentLayout.half_width.name == layout) layoutType = ContentLayout.half_width
        if (ContentLayout.full_width.name == layout) layoutType = ContentLayout.full_width
        if (ContentLayout.custom.name == layout) layoutType = ContentLayout.custom
        return layoutType
    }

    init {
        payload = json
        // Without appKey, the inherited fields, action and buttons all keep their defaults.
        if (json != null && json.has("appKey")) {
            appKey = json.getString("appKey")

            if (json.has("id")) {
                // The "id" value fills both id and pushId. A "pushId" key, read later,
                // overwrites pushId.
                id = json.getInt("id")
                pushId = json.getInt("id")
            }

            if (json.has("title")) {
                title = json.getString("title")
            }

            if (json.has("body")) {
                body = json.getString("body")
            }

            if (json.has("icon")) {
                icon = json.getString("icon")
            }

            if (json.has("image")) {
                image = json.getString("image")
            }

            if (json.has("isDisposable")) {
                isDisposable = json.getBoolean("isDisposable")
            }

            if (json.has("gif")) {
                val gifArray: JSONArray
                val gif = json["gif"]
                gifArray = if (gif is String) {
                    // Same string handling as button topics: a bare string that doesn't start with
                    // [ becomes a one-element list.
                    if (gif.toString().startsWith("[")) JSONArray(gif.toString()) else JSONArray("[\"$gif\"]")
                } else gif as JSONArray
                // An empty array leaves gifs null rather than an empty list.
                if (gifArray.length() > 0) {
                    gifs = ArrayList()
                    for (i in 0 until gifArray.length()) {
                        gifs?.add(
                            gifArray.getString(
                                i
                            )
                        )
                    }
                }
            }
            // action is never left null on this path, because a missing key yields a PushAction
            // built from null.
            action = if (json.has("action")) PushAction(json["action"]) else PushAction(null)
            if (json.has("buttons")) {
                var buttonsObj = json["buttons"]
                var buttonArray: JSONArray
                // Unlike gif, a string here must itself be JSON array text; a bare value makes the
                // JSONArray constructor throw JSONException.
                if (buttonsObj is String) {
                    buttonArray =
                        JSONArray(buttonsObj.toString())
                } else buttonArray = buttonsObj as JSONArray
                if (buttonArray.length() > 0) {
                    buttons = ArrayList()
                    for (i in 0 until buttonArray.length()) {
                        buttons?.add(
                            PushButton(
                                buttonArray.get(
                                    i
                                )
                            )
                        )
                    }
                }
            }
            // The layout is reset to layout_native first, so a payload without a layout key still
            // gets layout_native whatever ViewConfig starts with.
            layoutType = ContentLayout.layout_native
            if (json.has("layout")) {
                val layout = json.getString("layout")
                layoutType = parseLayout(layout)
            }
            if (json.has("data")) {
                data = json.getString("data")
            }
            // silent is true for a Boolean true, a String that Boolean.valueOf reads as true
            // (case-insensitive "true"), or a nonzero Int; "yes", 0 and any other type give false.
            silent = json.has("silent") && (json["silent"] is Boolean && json.getBoolean("silent") || json["silent"] is String && java.lang.Boolean.valueOf(
                json.getString("silent")
            )
                    || json["silent"] is Int && json.getInt("silent") != 0)
            // Without a context, secured data is skipped entirely, since the private key is read
            // through it.
            if (json.has("securedData") && context != null) {
                val text: String?
                if (json.has("securedKey")) {
                    val securedDataUtils =
                        SecretDataUtils()
                    val privateKey = SecretDataUtils().getPrivateKey(context)
                    val securedKey = json.getString("securedKey")
                    val securedData = json.getString("securedData")
                    text = securedDataUtils.decryptPush(privateKey, securedKey, securedData)
                } else {
                    text = json.getString("securedData")
                }
                securedData = text
            }
            if (json.has("sendingId")) {
                // sendingId and campaignId are stored as strings here, while InboxMessage reads
                // the same keys as Int.
                sendingId = json.getString("sendingId")
            }
            if (json.has("campaignId")) {
                campaignId = json.getString("campaignId")
            }
            if (json.has("pushId")) {
                pushId = json.getInt("pushId")
            }
            if (json.has("journeyStateId")) {
                // Only an Int value is taken. Other types leave journeyStateId unchanged.
                if (json["journeyStateId"] is Int) journeyStateId = json.getInt("journeyStateId")
            }
        }
    }
}
