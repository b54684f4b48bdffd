/*
 * Bridges JavaScript calls to the in-app message and push SDK. Each method reads a ReadableMap or
 * plain arguments, calls InAppService, InAppDisplay, InAppDisplayManager or InAppUtils, and
 * reports back through optional React Native Callbacks. init and showInAppView set up in the same
 * order: resolve the app key, store the device-id HMAC through saveAppKeyHash, build SdkConfig
 * with the in-app API URL, save it to ConfigStorage, then call applySettings before the request.
 * SDK errors are turned into maps with an optional integer errorCode and an errorMessage. The
 * class keeps no state beyond the React context and the sdkName string used to rewrite downloaded
 * pages.
 */
package app.reactnative.bridge

import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import api.ApiCallback
import app.bridge.mapper.InAppMapper
import app.inapp.InAppAction
import app.inapp.InAppDisplay
import app.inapp.InAppErrorModel
import app.inapp.InAppNotification
import ti.InAppListener
import listener.InAppCallback
import app.inapp.callback.InAppRequestCallback
import app.inapp.callback.TopicsCallback
import app.inapp.utils.ConfigStorage
import app.inapp.utils.DismissForeverStorage
import inapp.InAppDisplayManager
import pi.InAppUtils
import pi.WebContentRenderer
import app.push2.ErrorModel
import app.push2.LogLevel
import app.push2.PushAction
import app.support.DeviceUtils
import app.support.Preferences
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import org.json.JSONObject
import sdk.config.InAppService
import sdk.config.SdkConfig
import sdk.config.SliderScript
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL

/**
 * The context serves as the Android Context for every SDK call and as the source of the current
 * activity, whose content view gives the root view to draw into.
 */
class OblazoModule(val reactContext: ReactApplicationContext) {
    /**
     * fetchUrlContent uses this as the prefix that replaces OblazoInApp in onClick handlers of
     * downloaded HTML.
     */
    val sdkName = "Oblazo"

    /**
     * Maps the params to an InAppNotification and displays it at once, with no lookup by code as
     * in init.
     */
    fun showInAppFromParams(params: ReadableMap) {
        try {
            val inAppMessage = InAppMapper.toInAppMessage(params)
            // Shown as a popup over the current activity, if one is attached. Only messages whose
            // properties flag dismiss-forever are recorded. A mapping failure is printed and
            // swallowed, so the caller gets no signal.
            reactContext.currentActivity?.findViewById<View>(android.R.id.content)?.let {
                InAppDisplay.showPopup(reactContext, it.rootView, inAppMessage, null, false, null)
            }
            if (inAppMessage.properties?.isDismissForever() == true) {
                DismissForeverStorage.add(reactContext, inAppMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * performInAppAction also calls this after running an action, so the message is closed once
     * its action has been handled.
     */
    fun hideInApp(inAppMessage: InAppNotification?) {
        InAppUtils.hide(reactContext, inAppMessage)
    }

    /**
     * Unlike showInAppFromParams, an exception from the mapper is not caught here and reaches the
     * caller.
     */
    fun updateInApp(params: ReadableMap) {
        val inApp: InAppNotification = InAppMapper.toInAppMessage(params)
        InAppUtils.update(reactContext, inApp)
    }

    /**
     * inAppCode is inApp?.inAppId.toString(), so a null message gives the string "null" rather
     * than a missing key. errorCode is put only when the code is non-null and is converted with
     * toInt(), so a code of 404 becomes the integer 404. errorMessage may be put as null.
     */
    fun buildInAppErrorMap(inApp: InAppNotification?, errorModel: InAppErrorModel?): ReadableMap {
        val map: WritableMap = Arguments.createMap()
        map.putString("inAppCode", inApp?.inAppId.toString())
        if (errorModel?.errorCode?.code != null) {
            map.putInt("errorCode", errorModel.errorCode!!.code!!.toInt())
        }
        map.putString("errorMessage", errorModel?.errorMessage?.message)
        return map
    }

    /**
     * Without an "inAppCode" key, or with a null value, the method returns without calling either
     * callback. An empty "appKey" param keeps the stored key, and appKey!! then requires that
     * stored key to be non-null.
     */
    fun init(params: ReadableMap, onSuccess: Callback?, onError: Callback?) {
        var appKey = Preferences.getAppKey(reactContext)
        var inAppCode: String? = null
        if (params.hasKey("inAppCode")) {
            inAppCode = params.getString("inAppCode")
        }
        if (inAppCode == null) {
            return
        }
        if (params.hasKey("appKey") && params.getString("appKey") != "") {
            appKey = params.getString("appKey")
        }
        // The default API base is used only when "domainInApp" is absent. toString() turns a null
        // value into the string "null".
        val inAppUrl =
            if (params.hasKey("domainInApp")) params.getString("domainInApp").toString() else "https://device-api.oblazo.com/v2"
        val builder = SdkConfig.Builder(appKey!!)
        // The external id is derived from this key and stored before the config is saved and
        // applied.
        saveAppKeyHash(reactContext, appKey)
        builder.setInAppApiUrl(inAppUrl)
        // init always sets the DEBUG level; showInAppView leaves the builder's default level.
        builder.setLevel(LogLevel.DEBUG)
        val config = builder.getConfig()
        ConfigStorage.save(reactContext, config)
        config.applySettings(reactContext)
        // Each outcome is routed here. Click or show limits, expiry and dismiss-forever go to
        // onError through buildInAppErrorMap, a loaded message goes to onSuccess, and onNotFound
        // falls back to a request by code.
        InAppDisplayManager.displayInAppByCode(reactContext, inAppCode, object : InAppCallback() {
            override fun onWasClickedManyTimes(inApp: InAppNotification, errorModel: InAppErrorModel) {
                onError?.invoke(buildInAppErrorMap(inApp, errorModel))
            }

            override fun onWasShownManyTimes(inApp: InAppNotification, errorModel: InAppErrorModel) {
                onError?.invoke(buildInAppErrorMap(inApp, errorModel))
            }

            override fun onExpired(inApp: InAppNotification, errorModel: InAppErrorModel) {
                onError?.invoke(buildInAppErrorMap(inApp, errorModel))
            }

            override fun onLoaded(inApp: InAppNotification) {
                onSuccess?.invoke(InAppMapper.toInAppMap(inApp))
            }

            override fun onDismissedForever(inApp: InAppNotification, errorModel: InAppErrorModel) {
                onError?.invoke(buildInAppErrorMap(inApp, errorModel))
            }

            // The message is fetched from InAppService by the same code, and its result reaches JS
            // through the same onSuccess and onError pair.
            override fun onNotFound() {
                InAppService.getInApp(
                    reactContext, inAppCode,
                    object : InAppRequestCallback(
                        reactContext
                    ) {
                        // ErrorModel keeps its message under errorMessage.text instead of
                        // .message, so buildInAppErrorMap cannot be reused and the map is built
                        // inline.
                        override fun onError(errorModel: ErrorModel?) {
                            super.onError(errorModel)
                            val map: WritableMap = Arguments.createMap()
                            if (errorModel?.errorCode?.code != null) {
                                map.putInt("errorCode", errorModel.errorCode!!.code!!.toInt())
                            }
                            map.putString("errorMessage", errorModel?.errorMessage?.text)
                            onError?.invoke(map)
                        }

                        // inApp may be null, and the mapper receives it unchanged.
                        override fun onInAppReceived(inApp: InAppNotification?) {
                            onSuccess?.invoke(InAppMapper.toInAppMap(inApp))
                        }
                    })
            }
        })
    }

    // Downloads the page and points its click handler at this module's name
    fun fetchUrlContent(url: String, onSuccess: Callback) {
        // AsyncTask runs doInBackground off the main thread and onPostExecute on it, so onSuccess
        // is invoked on the main thread.
        object : AsyncTask<Void?, Void, String?>() {
            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                // doInBackground returns null after an IOException, which is passed on as it is.
                val updateResult = result?.replace(
                    "OblazoInApp.onClick",
                    sdkName + ".onClick"
                )?.plus(SliderScript.getScript())
                onSuccess.invoke(updateResult)
            }

            override fun doInBackground(vararg voids: Void?): String? {
                // The result starts as an empty string so lines can be appended. readLine strips
                // line breaks, so lines are joined with no separator: "<a>" and "</a>" become
                // "<a></a>".
                var result: String? = ""
                var urlText: URL?
                try {
                    urlText = URL(url)
                    // use closes the reader, and through it the stream, even when reading throws.
                    BufferedReader(InputStreamReader(urlText.openStream())).use { br ->
                        var line: String?
                        while (br.readLine().also { line = it } != null) {
                            result += line
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // MalformedURLException is a subclass of IOException, so a malformed url
                    // string also produces null here.
                    result = null
                }
                return result
            }
        }.execute()
    }

    /**
     * Performs an action for a message sent from JS. The "inApp" map becomes a message, and an
     * optional "action" map overrides that message's action. The action is then turned into an
     * Intent, run by WebContentRenderer, and the message is hidden. Any exception is printed and
     * swallowed, including the one thrown when the message has no properties or action.
     */
    fun performInAppAction(params: ReadableMap) {
        try {
            val inApp: InAppNotification? = if (params.getMap("inApp") != null) InAppMapper.toInAppMessage(
                params.getMap("inApp")!!
            ) else null
            var inAppAction: InAppAction? = null
            if (params.hasKey("action")) {
                // The action map goes through HashMap to JSONObject, the form that InAppAction's
                // constructor takes.
                inAppAction = InAppAction(JSONObject(params.getMap("action")!!.toHashMap()))
            }
            if (inApp != null) {
                // The passed action replaces the message's own; with no "action" key the message's
                // own action is performed.
                inAppAction?.let { inApp.properties?.action = it }
                val action: PushAction = inApp.properties!!.action!!
                val intent: Intent? = action.toIntent(reactContext)
                // isApp is true only for ActionType.APP. WebContentRenderer receives it together
                // with the intent, which may be null.
                val isApp = action.type == PushAction.ActionType.APP
                WebContentRenderer.performAction(reactContext, inApp, action, intent, isApp)
                hideInApp(inApp)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Stores an HMAC of the device id, keyed with the app key, while no external id is set
    fun saveAppKeyHash(reactContext: ReactApplicationContext, appKey: String) {
        val deviceId = Preferences.getDeviceId(reactContext)
        if (deviceId != null) {
            val externalId = Preferences.getExternalId(reactContext)
            if (externalId == null || externalId.isEmpty()) {
                Preferences.setExternalId(
                    reactContext,
                    DeviceUtils.computeHmac(
                        "HmacSHA256",
                        appKey,
                        deviceId
                    )
                )
            }
        }
    }

    /**
     * Shows a message by code in the root view and sends each InAppListener event to its own
     * optional JS callback. Unlike init, an "appKey" given as an empty string is used as it is. A
     * null stored key with no "appKey" param ends the call with no callback.
     */
    fun showInAppView(
        params: ReadableMap,
        onPageStart: Callback?,
        onPageFinish: Callback?,
        onOpen: Callback?,
        onClose: Callback?,
        onBack: Callback?,
        onError: Callback?,
        onShowError: Callback?,
        onActionError: Callback?,
        onDismissError: Callback?,
        onAction: Callback?,
        onReceivedError: Callback?
    ) {
        var appKey = Preferences.getAppKey(reactContext)
        var inAppCode: String? = null
        var imageCloseButton: ImageButton? = null
        if (params.hasKey("inAppCode")) {
            inAppCode = params.getString("inAppCode")
        }
        if (params.hasKey("imageCloseButtonName")) {
            val imageName = params.getString("imageCloseButtonName")
            // The button is built only when "imageCloseButtonName" is given. The name is looked up
            // as a drawable in the app package, and getIdentifier returns 0 when no drawable
            // matches.
            imageCloseButton = ImageButton(reactContext)
            imageCloseButton.setBackgroundColor(Color.TRANSPARENT)
            imageCloseButton.setImageResource(reactContext.resources.getIdentifier(imageName, "drawable", reactContext.packageName))
        }
        if (params.hasKey("appKey")) {
            appKey = params.getString("appKey")
        }
        val inAppUrl =
            if (params.hasKey("domainInApp")) params.getString("domainInApp").toString() else "https://device-api.oblazo.com/v2/inapp"
        // Defaults to false when the key is absent.
        val closeIconDisabled = if (params.hasKey("closeIconDisabled")) params.getBoolean("closeIconDisabled") else false
        // content stays null when no activity or content view is attached, and it is still passed
        // on to showInApp.
        var content: View? = null
        if (reactContext.currentActivity != null) {
            val root = reactContext.currentActivity!!.findViewById<View>(android.R.id.content)
            if (root != null) {
                content = root.rootView
            }
        }
        // This check runs after the close button and root view are resolved, so those are built
        // even when the call returns here.
        if (inAppCode == null || appKey == null) {
            return
        }
        saveAppKeyHash(reactContext, appKey)
        val builder = SdkConfig.Builder(appKey)
        builder.setInAppApiUrl(inAppUrl)
        val config = builder.getConfig()
        ConfigStorage.save(reactContext, config)
        config.applySettings(reactContext)
        // Most overrides call super and then forward to JS. The three WebView page events do not
        // call super and send small maps keyed by inAppCode.
        InAppService.showInApp(
            config, reactContext, content, inAppCode, imageCloseButton, closeIconDisabled,
            object : InAppListener() {
                override fun onAction(inApp: InAppNotification?) {
                    super.onAction(inApp)
                    onAction?.invoke(InAppMapper.toInAppMap(inApp))
                }

                override fun onShowError(inApp: InAppNotification?, errorModel: InAppErrorModel?) {
                    super.onShowError(inApp, errorModel)
                    onShowError?.invoke(buildInAppErrorMap(inApp, errorModel))
                }

                override fun onActionError(inApp: InAppNotification?, errorModel: InAppErrorModel?) {
                    super.onActionError(inApp, errorModel)
                    onActionError?.invoke(buildInAppErrorMap(inApp, errorModel))
                }

                override fun onOpened() {
                    super.onOpened()
                    onOpen?.invoke()
                }

                override fun onClosed() {
                    super.onClosed()
                    onClose?.invoke()
                }

                override fun onDismissError(inApp: InAppNotification?, errorModel: InAppErrorModel?) {
                    super.onDismissError(inApp, errorModel)
                    onDismissError?.invoke(buildInAppErrorMap(inApp, errorModel))
                }

                // The listener's time value is passed through unchanged as showTime.
                override fun onPageFinished(codeInApp: String?, view: WebView?, time: Int) {
                    val map: WritableMap = Arguments.createMap()
                    map.putString("inAppCode", codeInApp)
                    map.putInt("showTime", time)
                    onPageFinish?.invoke(map)
                }

                override fun onReceivedError(codeInApp: String?, view: WebView?, description: String?) {
                    val map: WritableMap = Arguments.createMap()
                    map.putString("inAppCode", codeInApp)
                    map.putString("message", description)
                    onReceivedError?.invoke(map)
                }

                override fun onPageStarted(codeInApp: String?, view: WebView?) {
                    val map: WritableMap = Arguments.createMap()
                    map.putString("inAppCode", codeInApp)
                    onPageStart?.invoke(map)
                }

                override fun onError(inApp: InAppNotification?, errorModel: InAppErrorModel?) {
                    super.onError(inApp, errorModel)
                    onError?.invoke(buildInAppErrorMap(inApp, errorModel))
                }
            })
    }

    /**
     * On success the response JSON is sent as a string, or null when the result is null.
     */
    fun registerForPush(onSuccess: Callback?, onError: Callback?) {
        InAppService.register(reactContext, object : ApiCallback() {
            override fun onSuccess(result: JSONObject?) {
                onSuccess?.invoke(result?.toString())
            }

            // This uses the same error map shape as init's network fallback, taking the message
            // from errorMessage.text.
            override fun onError(errorModel: ErrorModel?) {
                val map: WritableMap = Arguments.createMap()
                if (errorModel?.errorCode?.code != null) {
                    map.putInt("errorCode", errorModel.errorCode!!.code!!.toInt())
                }
                map.putString("errorMessage", errorModel?.errorMessage?.text)
                onError?.invoke(map)
            }
        })
    }

    /**
     * The topics array is passed on as given, null entries or a null array included. On success
     * the service's topic codes string is returned unchanged.
     */
    fun subscribeToTopics(topics: Array<String?>?, onSuccess: Callback?, onError: Callback?) {
        InAppService.subscribeToTopics(
            reactContext,
            topics,
            object : TopicsCallback() {
                override fun onSuccess(topicCodes: String) {
                    onSuccess?.invoke(topicCodes)
                }

                // This has the same shape as buildInAppErrorMap but without inAppCode, and the
                // message is read from errorMessage.message.
                override fun onError(errorModel: InAppErrorModel) {
                    val map: WritableMap = Arguments.createMap()
                    if (errorModel.errorCode?.code != null) {
                        map.putInt("errorCode", errorModel.errorCode!!.code!!.toInt())
                    }
                    map.putString("errorMessage", errorModel.errorMessage?.message)
                    onError?.invoke(map)
                }
            })
    }

    /**
     * Mirrors subscribeToTopics for removal, with identical callback mapping.
     */
    fun unsubscribeFromTopics(topics: Array<String?>?, onSuccess: Callback?, onError: Callback?) {
        InAppService.unsubscribeFromTopics(
            reactContext,
            topics,
            object : TopicsCallback() {
                override fun onSuccess(topicCodes: String) {
                    onSuccess?.invoke(topicCodes)
                }

                override fun onError(errorModel: InAppErrorModel) {
                    val map: WritableMap = Arguments.createMap()
                    if (errorModel.errorCode?.code != null) {
                        map.putInt("errorCode", errorModel.errorCode!!.code!!.toInt())
                    }
                    map.putString("errorMessage", errorModel.errorMessage?.message)
                    onError?.invoke(map)
                }
            })
    }
}
