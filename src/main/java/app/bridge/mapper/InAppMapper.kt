/*
 * Converts in-app message data between React Native bridge maps and the native in-app model.
 * toInAppMessage handles input from JS. It copies the known keys of a JS map into a JSONObject,
 * nests schema, properties, action and layout inside it, and passes that object to the
 * InAppNotification constructor. The other methods handle output to JS, and each one builds a
 * fresh WritableMap. toInAppMap calls toInAppPropertiesMap and toInAppSchemaMap, and action maps
 * come from toPushActionMap. The object holds no state, so its methods can be called in any order.
 */
package app.bridge.mapper

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import app.inapp.InAppNotification
import app.inapp.InAppProperties
import app.inapp.InAppSchema
import app.push2.PushAction
import org.json.JSONException
import org.json.JSONObject

object InAppMapper {

    /**
     * A top-level key is copied only when it is present, so an absent key leaves no entry rather
     * than a default. For example, {inAppId: 5, showOnce: true} yields a JSONObject with just
     * those two entries. Each key has a fixed type: the ids and version are read as Int, and the
     * dates and renewalTime as String. A JSONException from any put propagates to the caller.
     */
    @Throws(JSONException::class)
    fun toInAppMessage(params: ReadableMap): InAppNotification {
        val jsonObject = JSONObject()
        if (params.hasKey("inAppId")) {
            jsonObject.put("inAppId", params.getInt("inAppId"))
        }

        if (params.hasKey("lastVersionId")) {
            jsonObject.put("lastVersionId", params.getInt("lastVersionId"))
        }

        if (params.hasKey("showOnce")) {
            jsonObject.put("showOnce", params.getBoolean("showOnce"))
        }

        if (params.hasKey("creationDate")) {
            jsonObject.put("creationDate", params.getString("creationDate"))
        }

        if (params.hasKey("expiredDate")) {
            jsonObject.put("expiredDate", params.getString("expiredDate"))
        }

        if (params.hasKey("renewalTime")) {
            jsonObject.put("renewalTime", params.getString("renewalTime"))
        }

        if (params.hasKey("version")) {
            jsonObject.put("version", params.getInt("version"))
        }

        // Inside schema, code, width and height are read without a hasKey check, so a schema map
        // is expected to hold all three whenever it is given.
        if (params.hasKey("schema")) {
            val schemaParams = params.getMap("schema")
            val schemaObject = JSONObject()
            schemaParams?.getString("code")?.let {
                schemaObject.put("code", it)
            }
            schemaParams?.getInt("width")?.let {
                schemaObject.put("width", it)
            }
            schemaParams?.getInt("height")?.let {
                schemaObject.put("height", it)
            }
            jsonObject.put("schema", schemaObject)
        }

        // The scalar keys inside properties are likewise read without hasKey checks. action and
        // layout are nested only when getMap returns a map.
        if (params.hasKey("properties")) {
            val propertiesParams = params.getMap("properties")
            val propertiesObject = JSONObject()
            propertiesParams?.getInt("numberOfShows")?.let {
                propertiesObject.put("numberOfShows", it)
            }
            propertiesParams?.getInt("numberOfClicks")?.let {
                propertiesObject.put("numberOfClicks", it)
            }
            propertiesParams?.getBoolean("dismissForever")?.let {
                propertiesObject.put("dismissForever", it)
            }
            propertiesParams?.getInt("showTime")?.let {
                propertiesObject.put("showTime", it)
            }
            propertiesParams?.getString("contentUrl")?.let {
                propertiesObject.put("contentUrl", it)
            }
            // Only type and url are carried over from the action, and an empty object is still
            // stored when both are absent.
            propertiesParams?.getMap("action")?.let {
                val actionObject = JSONObject()
                if (it.hasKey("type")) {
                    actionObject.put("type", it.getString("type"))
                }
                if (it.hasKey("url")) {
                    actionObject.put("url", it.getString("url"))
                }
                propertiesObject.put("action", actionObject)
            }
            // Only borderRadius is kept from the layout, and it is read as a string. A layout
            // without it still stores an empty object.
            propertiesParams?.getMap("layout")?.let {
                val layoutObject = JSONObject()
                if (it.hasKey("borderRadius")) {
                    layoutObject.put("borderRadius", it.getString("borderRadius"))
                }
                propertiesObject.put("layout", layoutObject)
            }

            jsonObject.put("properties", propertiesObject)
        }

        return InAppNotification(jsonObject)
    }

    /**
     * Delegates to this object's toPushActionMap, so in-app actions go to JS with the same keys as
     * push actions.
     */
    fun toInAppActionMap(inAppAction: PushAction): WritableMap {
        return toPushActionMap(inAppAction)
    }

    /**
     * action and contentUrl appear only when non-null. showTime, numberOfShows, numberOfClicks and
     * dismissForever are always written, and dismissForever is read from isDismissForever.
     */
    fun toInAppPropertiesMap(inAppProperties: InAppProperties): WritableMap {
        val inAppPropertiesMap = Arguments.createMap()

        inAppProperties.action?.let {
            inAppPropertiesMap.putMap("action", toInAppActionMap(it))
        }

        inAppProperties.contentUrl?.let {
            inAppPropertiesMap.putString("contentUrl", it)
        }

        inAppPropertiesMap.putInt("showTime", inAppProperties.showTime)

        inAppPropertiesMap.putInt("numberOfShows", inAppProperties.numberOfShows)

        inAppPropertiesMap.putInt("numberOfClicks", inAppProperties.numberOfClicks)

        inAppPropertiesMap.putBoolean("dismissForever", inAppProperties.isDismissForever)

        return inAppPropertiesMap
    }

    /**
     * width and height are always written, and code only when it is non-null.
     */
    fun toInAppSchemaMap(inAppSchema: InAppSchema): WritableMap {
        val inAppSchemaMap = Arguments.createMap()

        inAppSchemaMap.putInt("width", inAppSchema.width)

        inAppSchema.code?.let {
            inAppSchemaMap.putString("code", it)
        }

        inAppSchemaMap.putInt("height", inAppSchema.height)

        return inAppSchemaMap
    }

    /**
     * A null notification yields an empty map rather than null, so JS always receives an object.
     * properties and schema are nested only when they are set on the notification.
     */
    fun toInAppMap(inApp: InAppNotification?): WritableMap {
        val inAppMap = Arguments.createMap()

        inApp?.let {
            inAppMap.putInt("inAppId", it.inAppId)
            inAppMap.putInt("lastVersionId", it.lastVersionId)
            inAppMap.putBoolean("showOnce", it.isShowOnce)
            inAppMap.putString("creationDate", it.creationDate)
            inAppMap.putString("expiredDate", it.expiredDate)

            it.properties?.let { properties ->
                inAppMap.putMap("properties", toInAppPropertiesMap(properties))
            }
            it.schema?.let { schema ->
                inAppMap.putMap("schema", toInAppSchemaMap(schema))
            }
        }

        return inAppMap
    }

    /**
     * destroy is always present, and every other key is written only when its value is non-null.
     * topics is flattened with contentToString, so an array holding news and sport becomes the
     * single string [news, sport], not a JS array.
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

}
