package obvilix

import android.content.Context
import app.push.PushErrorModel
import app.support.LogBuilder
import org.json.JSONException
import org.json.JSONObject
import push.listener.PushEventHandler

/**
 * Clase utilitaria `PushTokenManager` que brinda métodos para la gestión de tokens Push.
 */
object PushTokenManager {
    /**
     * Obtiene el token Push desde las preferencias compartidas.
     *
     * @param context El contexto en el que se llama.
     * @return Token Push o `null` si no se encuentra o se produce un error.
     */
    fun getToken(context: Context): String? {
        var token: String? = null

        try {
            // The key embeds the stored sender ID, so a different sender ID reads a different
            // entry; the empty default means nothing stored.
            val pref = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
            val pushToken = pref.getString("|T|" + PushPreferences.getSenderId(context) + "|*", "")

            // The stored value is a JSON object and only its "token" field is returned; a missing
            // field leaves null.
            if (pushToken != null && !pushToken.isEmpty()) {
                val jsonObject = JSONObject(pushToken)

                if (jsonObject.has("token")) {
                    token = jsonObject.getString("token")
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return token
    }

    /**
     * Inicia una solicitud de token Push para refrescar el token actual.
     *
     * @param context El contexto en el que se llama.
     */
    fun refreshToken(context: Context?) {
        val logger = LogBuilder("[IND]FirebaseUtils", context)

        TokenRequester.requestToken(context, TokenRefreshCallback(logger, context))
    }

    /**
     * Callback interno utilizado con la solicitud de token Push.
     */
    private class TokenRefreshCallback(
        private val logger: LogBuilder,
        private val context: Context?
    ) : PushEventHandler() {
        override fun onPushError(pushErrorModel: PushErrorModel) {
            logger.appendError(pushErrorModel.errorMessage.errorMessage).flush()
        }

        override fun onPushToken(token: String?) {
            logger.appendDebug("Refreshed token received").flush()
            val previousToken = PushPreferences.getPushToken(context)

            // saveToken runs when a token was received, new or the one stored, or when none was
            // stored before; the stored token is overwritten in every case below.
            if (previousToken == null || token != null) {
                TokenRequester.saveToken(context, token, -1)
            }

            PushPreferences.setPushToken(context, token)
        }
    }
}
