/*
 * Serves the in-app and device calls for the host and the bridge: a guarded GET of one in-app,
 * display through InAppDisplayManager, push registration through PushRegistrar, and adding or
 * removing the device's topics. Each path turns its failures into the error type its callback
 * expects: ErrorMapper's for ErrorCode values and InAppErrorFactory's for in-app codes.
 */
package sdk.config

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import api.ApiCallback
import app.http.HttpClient
import app.inapp.InAppErrorCode
import app.inapp.InAppErrorMessage
import app.inapp.callback.InAppRequestCallback
import app.inapp.callback.TopicsCallback
import app.push.PushErrorCode
import app.push.PushErrorModel
import app.push2.ErrorCode
import app.push2.ErrorModel
import app.response.ResponseCallback
import app.services.ApiConfig
import app.support.ErrorMapper
import app.support.InputValidator
import app.support.Preferences
import common.ConnectionCheck
import inapp.InAppDisplayManager
import inapp.InAppErrorFactory
import network.RequestDispatcher
import obvilix.PushRegistrar
import org.json.JSONArray
import org.json.JSONObject
import push.listener.PushEventHandler
import request.RequestBuilder
import ti.InAppListener

/**
 * The in-app API for the host and the bridge: in-apps by code (GET /inapp/{code}), their display,
 * the device's registration and its topics (/device/{deviceId}/topics).
 */
object InAppService {

    fun getInApp(context: Context, code: String, callback: InAppRequestCallback) {
        // The checks run in order and each one stops the call. A bad app key is reported even when
        // the device is offline, and no request goes out on either failure.
        when {
            !InputValidator.isValidAppKey(context) -> callback.onError(ErrorMapper.createErrorInfo(ErrorCode.APPKEY_BAD_REQUEST, null))
            !ConnectionCheck.isConnected(context) -> callback.onError(ErrorMapper.createErrorInfo(ErrorCode.GENERAL_ERROR, "no connection"))
            else -> {
                val request = RequestBuilder(context)
                // This GET carries appKey and deviceId in the query string and leaves params null;
                // code is appended to the path as given.
                request.query = "appKey=${Preferences.getAppKey(context)}&deviceId=${Preferences.getDeviceId(context)}"
                HttpClient().get(ApiConfig.INSTANCE.getBaseUrl(context) + "/inapp/" + code, request, ResponseCallback(context, callback))
            }
        }
    }

    /**
     * Shows the in-app over the view: as a popup, or inside it when it is a WebView. Without an app
     * key or a view the listener gets the error.
     */
    fun showInApp(config: SdkConfig, context: Context, view: View?, code: String, closeButton: ImageButton?, closeIconDisabled: Boolean, listener: InAppListener) {
        // The app key here comes from config, not from Preferences, and it is checked before the
        // view, so with both missing only the app key error is sent.
        when {
            config.getAppKey().isNullOrEmpty() -> listener.onError(code, null, InAppErrorMessage.INAPP_NOT_APPKEY.message)
            view == null -> listener.onError(code, null, InAppErrorMessage.INAPP_SHOW_POPUP_ERROR.message)
            else -> InAppDisplayManager.showInApp(context, view, code, closeButton, closeIconDisabled, view !is WebView, listener)
        }
    }

    /** Registers the device for pushes; the callback gets the device API's answer or the error. */
    fun register(context: Context, callback: ApiCallback) {
        PushRegistrar.register(context, object : PushEventHandler() {
            // The token is not used here; callback also goes to PushRegistrar as its third
            // argument.
            override fun onPushToken(token: String?) {}

            override fun onPushError(pushErrorModel: PushErrorModel) {
                // Only a bad-request push error maps to APPKEY_BAD_REQUEST. Every other push error
                // becomes GENERAL_ERROR, keeping the push error's message.
                val code = if (pushErrorModel.errorCode == PushErrorCode.PUSH_BAD_REQUEST) ErrorCode.APPKEY_BAD_REQUEST else ErrorCode.GENERAL_ERROR
                callback.onError(ErrorMapper.createErrorInfo(code, pushErrorModel.errorMessage.errorMessage))
            }
        }, callback)
    }

    fun subscribeToTopics(context: Context, topics: Array<String?>?, callback: TopicsCallback) =
        changeTopics(context, topics, callback, true)

    fun unsubscribeFromTopics(context: Context, topics: Array<String?>?, callback: TopicsCallback) =
        changeTopics(context, topics, callback, false)

    private fun changeTopics(context: Context, topics: Array<String?>?, callback: TopicsCallback, subscribe: Boolean) {
        val request = RequestBuilder(context)
        // Null topics are dropped and a null array sends an empty list, so [news, null, sport]
        // goes out as [news, sport].
        request.params = JSONObject().put("appKey", Preferences.getAppKey(context)).put("topics", JSONArray(topics?.filterNotNull() ?: emptyList<String>()))
        val url = RequestDispatcher.thisDeviceUrl(context, "/topics")
        val response = ResponseCallback(context, object : ApiCallback() {
            override fun onSuccess(json: JSONObject?) {
                val subscribed = json?.optJSONArray("topics") ?: JSONArray()
                // The answer is reduced to each topic object's code and passed on as JSON text.
                // For example, [{code: a}, {code: b}] gives ["a","b"], and a missing topics array
                // gives [].
                callback.onSuccess(JSONArray((0 until subscribed.length()).map { subscribed.getJSONObject(it).getString("code") }).toString())
            }

            override fun onError(errorModel: ErrorModel?) {
                // The description message is preferred over the error message text, and a null
                // model gives a null message.
                callback.onError(InAppErrorFactory.createErrorModel(InAppErrorCode.INAPP_ERROR, errorModel?.descriptionMessage ?: errorModel?.errorMessage?.text))
            }
        })
        // Subscribing and unsubscribing share the body and the URL; only the HTTP method differs.
        if (subscribe) HttpClient().post(url, request, response) else HttpClient().delete(url, request, response)
    }
}
