/*
 * Builders for in-app test data. inAppJson returns one in-app as the API sends it; only the code,
 * content URL, show and click counts, dismiss flag, show time, expiry and action can be changed,
 * while ids, versions, layout, colours and custom data are fixed. By default the in-app has no
 * shows or clicks, expires far ahead and opens a URL action. storedInApp reads back the copy the
 * SDK cached.
 */
package testing

import android.content.Context
import app.inapp.InAppNotification
import database.DatabaseManager
import org.json.JSONObject

/** An in-app as the in-app API answers it. */
fun inAppJson(
    code: String, contentUrl: String, shows: Int = 0, clicks: Int = 0, dismissForever: Boolean = false,
    showTime: Int = 0, expiredDate: String = "2099-01-01T00:00:00",
    action: JSONObject = JSONObject().put("type", "url").put("url", "https://shop.example/offer").put("actionId", 5)
): JSONObject = JSONObject()
    .put("inAppId", 7).put("lastVersionId", 3).put("cacheTtl", "3600").put("version", 2).put("showOnce", false)
    .put("creationDate", "2026-01-01T00:00:00").put("expiredDate", expiredDate).put("customData", JSONObject().put("k", "v"))
    .put("schema", JSONObject().put("code", code).put("width", 300).put("height", 250))
    .put("properties", JSONObject().put("action", action).put("contentUrl", contentUrl).put("showTime", showTime)
        .put("numberOfShows", shows).put("numberOfClicks", clicks).put("dismissForever", dismissForever)
        .put("layout", JSONObject().put("borderRadius", "8").put("backgroundColor", JSONObject().put("color", JSONObject().put("a", "255").put("r", "1").put("g", "2").put("b", "3")))
            .put("title", JSONObject().put("size", "14").put("text", "Hi").put("color", JSONObject().put("a", "255").put("r", "10").put("g", "20").put("b", "30")))))

/** A content page whose body has the schema size the popup rewrites. */
const val PAGE = "<!DOCTYPE html><html><body><div style=\"width:300px;height:250px\" onclick=\"OblazoInApp.onClick()\">Offer</div></body></html>"

/** The in-app the SDK keeps in its cache for this code, with its statistics. */
fun storedInApp(context: Context, code: String): InAppNotification? {
    // Opens its own connection and closes it after the lookup; a null dao or an unknown code gives
    // null.
    val db = DatabaseManager(context).open()
    return db.dao?.findByCode(code).also { db.close() }
}
