/*
 * Turns native push, device, button and topic objects into React Native WritableMap and
 * WritableArray values, and turns JS arrays back into Kotlin string arrays. toPushMap builds on
 * toPushActionMap and toPushButtonMap, so a push's action and each button's action share one key
 * layout. toDeviceMap likewise relies on toExternalAppsArray for its nested list. Each method
 * allocates new containers on every call, and the object keeps no state between calls. Many
 * optional native fields are left out of the output when null.
 */
package app.bridge.mapper

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import app.push.DeviceInfo
import app.push.ExternalApp
import app.push.PushMessage
import app.push.PushButton
import app.push.PushTopic
import app.push2.PushAction
import org.json.JSONException

object PushMapper {

    /**
     * A null device gives an empty map. The string fields are put directly, so a null among them
     * reaches JS as a null value. timeOffset is omitted when null and otherwise narrowed with
     * toInt. The native enabled flag goes out under the key enable.
     */
    fun toDeviceMap(device: DeviceInfo?): WritableMap {
        val deviceMap = Arguments.createMap()
        device?.let { deviceInfo ->
            deviceMap.putString("deviceId", deviceInfo.deviceId)
            deviceMap.putString("pushToken", deviceInfo.pushToken)
            deviceMap.putBoolean("enable", deviceInfo.enabled)
            deviceMap.putString("platform", deviceInfo.platform)
            deviceMap.putString("version", deviceInfo.version)
            deviceMap.putString("productName", deviceInfo.productName)
            deviceMap.putString("productVersion", deviceInfo.productVersion)
            deviceMap.putString("osName", deviceInfo.osName)
            deviceMap.putString("osVersion", deviceInfo.osVersion)
            deviceMap.putString("deviceBrand", deviceInfo.deviceBrand)
            deviceMap.putString("deviceModel", deviceInfo.deviceModel)
            deviceMap.putString("operator", deviceInfo.operator)
            deviceMap.putString("deviceType", deviceInfo.deviceType)
            deviceMap.putString("appVersion", deviceInfo.appVersion)
            deviceMap.putString("locale", deviceInfo.locale)
            deviceMap.putString("timeZone", deviceInfo.timeZone)
            deviceInfo.timeOffset?.let { deviceMap.putInt("timeOffset", it.toInt()) }
            deviceMap.putArray("externalApps", toExternalAppsArray(deviceInfo.externalApps))
        }
        return deviceMap
    }

    /**
     * Null input gives an empty array. Each app becomes a map of id, name and code, and the apps
     * keep their input order.
     */
    fun toExternalAppsArray(externalApps: Array<ExternalApp>?): WritableArray {
        val externalAppsArray = Arguments.createArray()
        if (externalApps != null) {
            for (index in externalApps.indices) {
                val externalAppMap = Arguments.createMap()
                externalAppMap.putInt("id", externalApps[index].id)
                externalAppMap.putString("name", externalApps[index].name)
                externalAppMap.putString("code", externalApps[index].code)
                externalAppsArray.pushMap(externalAppMap)
            }
        }
        return externalAppsArray
    }

    /**
     * Uses the same key layout as InAppMapper.toPushActionMap: destroy is always written and the
     * rest only when non-null. topics is joined by contentToString into one string.
     */
    fun toPushActionMap(pushAction: PushAction): WritableMap {
        val actionMap = Arguments.createMap()
        actionMap.putBoolean("destroy", pushAction.isDestroyable)
        pushAction.topics?.let {
            actionMap.putString("topics", it.contentToString())
        }

        pushAction.type?.let {
            actionMap.putString("type", it.toString())
        }

        pushAction.app?.let {
            actionMap.putString("app", it)
        }

        pushAction.url?.let {
            actionMap.putString("url", it)
        }

        pushAction.call?.let {
            actionMap.putString("call", it)
        }

        pushAction.market?.let {
            actionMap.putString("market", it)
        }


        pushAction.share?.let {
            actionMap.putString("share", it)
        }

        return actionMap
    }

    /**
     * label is always written. action and the button's own topics are written only when present,
     * with topics as one contentToString string.
     */
    fun toPushButtonMap(pushButton: PushButton): WritableMap {
        val buttonMap = Arguments.createMap()
        buttonMap.putString("label", pushButton.label)
        pushButton.action?.let {
            buttonMap.putMap("action", toPushActionMap(it))
        }
        pushButton.topics?.let {
            buttonMap.putString("topics", it.contentToString())
        }
        return buttonMap
    }

    /**
     * The result has one slot per input element, in order. A slot stays null when its element is
     * not a map or has no code key; for example, [{code: a}, {}] gives [a, null]. An empty input
     * returns an empty array.
     */
    fun toCodeArray(params: ReadableArray): Array<String?> {
        var codeArray = arrayOfNulls<String>(0)
        try {
            if (params.size() > 0) {
                codeArray = arrayOfNulls(params.size())
                for (index in 0 until params.size()) {
                    val paramsMap = params.getMap(index)
                    if (paramsMap != null && paramsMap.hasKey("code")) {
                        codeArray[index] = paramsMap.getString("code")
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return codeArray
    }

    /**
     * Copies each element with getString into an array of the same length, keeping the order.
     * Empty input gives an empty array.
     */
    fun toStringArray(params: ReadableArray): Array<String?> {
        var topicsArray = arrayOfNulls<String>(0)
        try {
            if (params.size() > 0) {
                topicsArray = arrayOfNulls(params.size())
                for (index in 0 until params.size()) {
                    topicsArray[index] = params.getString(index)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return topicsArray
    }

    /**
     * The push id is sent twice, under id and pushId, with the same value. silent is always
     * written, and the other optional fields only when non-null. gifs and layoutType are turned
     * into strings with toString, and campaignId is placed under the key CampaignId.
     */
    fun toPushMap(push: PushMessage): WritableMap {
        val pushMap = Arguments.createMap()
        val pushId = push.id
        pushMap.putInt("id", pushId)
        pushMap.putInt("pushId", pushId)
        push.appKey?.let {
            pushMap.putString("appKey", it)
        }

        push.title?.let {
            pushMap.putString("title", it)
        }

        push.body?.let {
            pushMap.putString("body", it)
        }

        push.icon?.let {
            pushMap.putString("icon", it)
        }

        push.image?.let {
            pushMap.putString("image", it)
        }

        push.gifs?.let {
            pushMap.putString("gif", it.toString())
        }

        push.layoutType?.let {
            pushMap.putString("layout", it.toString())
        }

        push.data?.let {
            pushMap.putString("data", it)
        }

        pushMap.putBoolean("silent", push.silent)

        push.action?.let {
            pushMap.putMap("action", toPushActionMap(it))
        }
        push.securedData?.let {
            pushMap.putString("securedData", it)
        }
        push.sendingId?.let {
            pushMap.putString("sendingId", it)
        }
        push.campaignId?.let {
            pushMap.putString("CampaignId", it)
        }
        // Each button goes through toPushButtonMap, and the array keeps the native order. No
        // buttons key is written when buttons is null.
        push.buttons?.let { buttons ->
            val buttonsArray = Arguments.createArray()
            for (button in buttons) {
                buttonsArray.pushMap(toPushButtonMap(button))
            }
            pushMap.putArray("buttons", buttonsArray)
        }

        return pushMap
    }

    /**
     * Each topic becomes a map of code and name, in input order.
     */
    fun toTopicsArray(topics: Array<PushTopic>): WritableArray {
        val topicsArray = Arguments.createArray()
        for (topic in topics) {
            val topicMap = Arguments.createMap()
            topicMap.putString("code", topic.code)
            topicMap.putString("name", topic.name)
            topicsArray.pushMap(topicMap)
        }
        return topicsArray
    }



}
