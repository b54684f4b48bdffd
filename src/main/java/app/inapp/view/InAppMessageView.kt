package app.inapp.view

import android.content.Context
import org.json.JSONObject

/**
 * The answer of a user field or channel request, empty when the server sent no body.
 */
class InAppMessageView @JvmOverloads constructor(val context: Context, val json: JSONObject = JSONObject())
