/*
 * Bridges JavaScript to the native SDK. Each @ReactMethod forwards its arguments and callbacks to
 * OblazoModule for in-app and push calls, to NotificationInboxModule for the inbox, or to
 * PushMapper and PushServiceUtils for device and permission calls. Construction installs the
 * static listener, which turns each incoming push's data into a PushMessage and emits it under
 * PUSH_EVENT; invalidate clears that listener. Only getTopics makes its own request: it reads this
 * device's topics and maps the answer or the error for JavaScript.
 */
package com.oblazo.reactnative

import api.ApiCallback
import app.bridge.mapper.InAppMapper
import app.bridge.mapper.PushMapper
import app.bridge.mapper.PushServiceUtils
import app.http.HttpClient
import app.push.DeviceInfo
import app.push.PushMessage
import app.push.PushTopic
import app.push2.ErrorModel
import app.reactnative.bridge.OblazoModule
import app.response.ResponseCallback
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.modules.core.DeviceEventManagerModule
import network.RequestDispatcher
import notify.inbox.NotificationInboxModule
import obvilix.PushPreferences
import org.json.JSONObject
import request.RequestBuilder

/**
 * The SDK's React Native module: the in-app, push and inbox methods JavaScript calls, and the
 * pushes the app receives, emitted to JavaScript as PUSH_EVENT.
 */
class EltaViaModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    private val oblazo = OblazoModule(reactContext)
    private val inbox = NotificationInboxModule(reactContext)

    /** Receives the data of each push the messaging service gets. */
    fun interface PushListener {
        fun onMessageReceived(data: JSONObject)
    }

    init {
        // The listener is a static field, so the module constructed last receives every push. It
        // captures this module's context, which is why invalidate resets it to null.
        listener = PushListener { data ->
            reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                .emit(PUSH_EVENT, PushMapper.toPushMap(PushMessage(reactApplicationContext, data)))
        }
    }

    /**
     * The name JavaScript sees comes from OblazoModule, not from a constant here.
     */
    override fun getName() = oblazo.sdkName

    override fun invalidate() {
        listener = null
    }

    /**
     * Only the first element decides the format. An array whose first item is a map goes through
     * toCodeArray; anything else, including an empty array, goes through toStringArray.
     */
    private fun topics(topics: ReadableArray): Array<String?> =
        if (topics.size() > 0 && topics.getType(0) == ReadableType.Map) PushMapper.toCodeArray(topics) else PushMapper.toStringArray(topics)

    @ReactMethod
    fun init(params: ReadableMap, onSuccess: Callback?, onError: Callback?) = oblazo.init(params, onSuccess, onError)

    @ReactMethod
    fun showInAppView(
        params: ReadableMap, onPageStart: Callback?, onPageFinish: Callback?, onOpen: Callback?, onClose: Callback?,
        onBack: Callback?, onError: Callback?, onShowError: Callback?, onActionError: Callback?, onDismissError: Callback?,
        onAction: Callback?, onReceivedError: Callback?
    ) = oblazo.showInAppView(params, onPageStart, onPageFinish, onOpen, onClose, onBack, onError, onShowError, onActionError,
        onDismissError, onAction, onReceivedError)

    @ReactMethod
    fun fetchUrlContent(url: String, onSuccess: Callback) = oblazo.fetchUrlContent(url, onSuccess)

    @ReactMethod
    fun performInAppAction(params: ReadableMap) = oblazo.performInAppAction(params)

    @ReactMethod
    fun showInAppFromParams(params: ReadableMap) = oblazo.showInAppFromParams(params)

    @ReactMethod
    fun hideInApp(params: ReadableMap) = oblazo.hideInApp(InAppMapper.toInAppMessage(params))

    @ReactMethod
    fun updateInApp(params: ReadableMap) = oblazo.updateInApp(params)

    @ReactMethod
    fun registerForPush(onSuccess: Callback?, onError: Callback?) = oblazo.registerForPush(onSuccess, onError)

    @ReactMethod
    fun subscribeToTopics(topics: ReadableArray, onSuccess: Callback?, onError: Callback?) =
        oblazo.subscribeToTopics(topics(topics), onSuccess, onError)

    @ReactMethod
    fun unsubscribeFromTopics(topics: ReadableArray, onSuccess: Callback?, onError: Callback?) =
        oblazo.unsubscribeFromTopics(topics(topics), onSuccess, onError)

    @ReactMethod
    fun registerPush() = PushServiceUtils.registerPush(reactApplicationContext)

    @ReactMethod
    fun requestPermissions(requestLocation: Boolean) = PushServiceUtils.requestPermissions(reactApplicationContext, requestLocation)

    @ReactMethod
    fun getDevice(onSuccess: Callback) = onSuccess.invoke(
        PushMapper.toDeviceMap(DeviceInfo(reactApplicationContext, PushPreferences.getDeviceJson(reactApplicationContext) ?: "")))

    /** The device's topics on the device API, as {code, name} maps. */
    @ReactMethod
    fun getTopics(onSuccess: Callback?, onError: Callback?) {
        val context = reactApplicationContext
        // The URL is built from the stored device id, so this reads the topics of the device
        // registered last.
        HttpClient().get(RequestDispatcher.thisDeviceUrl(context, "/topics"), RequestBuilder(context), ResponseCallback(context, object : ApiCallback() {
            override fun onSuccess(json: JSONObject?) {
                val topics = json?.optJSONArray("topics")
                // A missing topics array gives JavaScript an empty array, not an error. topics!!
                // is evaluated only when the length is above 0, so topics cannot be null there.
                onSuccess?.invoke(PushMapper.toTopicsArray(Array(topics?.length() ?: 0) { PushTopic(topics!!.getJSONObject(it)) }))
            }

            override fun onError(errorModel: ErrorModel?) {
                onError?.invoke(Arguments.createMap().apply {
                    // errorCode is added only when the model carries a code. errorMessage is
                    // always put, possibly as null.
                    errorModel?.errorCode?.code?.let { putInt("errorCode", it) }
                    putString("errorMessage", errorModel?.errorMessage?.text)
                })
            }
        }))
    }

    @ReactMethod
    fun fetchInbox(params: ReadableMap?, onSuccess: Callback?, onError: Callback?) = inbox.fetchInbox(params, onSuccess, onError)

    @ReactMethod
    fun fetchNotification(params: ReadableMap, onSuccess: Callback?, onError: Callback?) = inbox.fetchNotification(params, onSuccess, onError)

    @ReactMethod
    fun fetchCounters(params: ReadableMap?, onSuccess: Callback?, onError: Callback?) = inbox.fetchCounters(params, onSuccess, onError)

    @ReactMethod
    fun fetchInboxStatus(onSuccess: Callback?, onError: Callback?) = inbox.fetchInboxStatus(onSuccess, onError)

    @ReactMethod
    fun fetchNotificationsByIds(params: ReadableMap, onSuccess: Callback?, onError: Callback?) =
        inbox.fetchNotificationsByIds(params, onSuccess, onError)

    @ReactMethod
    fun updateNotificationStatus(params: ReadableMap, onSuccess: Callback?, onError: Callback?) =
        inbox.updateNotificationStatus(params, onSuccess, onError)

    companion object {
        // The event name JavaScript subscribes to for incoming pushes.
        const val PUSH_EVENT = "onPushReceived"

        // Exposed to Java as a static accessor pair. It is null before the first module is built
        // and after invalidate.
        @JvmStatic
        var listener: PushListener? = null
    }
}
