/*
 * Bridges an inbox service to JavaScript. Each public call forwards to an Inbox method with an
 * anonymous callback. That callback converts the Android result into React Native maps and arrays
 * through the private mappers, then invokes the success or error Callback. The Inbox returned by
 * fetchInbox is stored and is the receiver for the per-message, paging and status calls, so those
 * calls do nothing until fetchInbox has succeeded. Params given to fetchInbox or fetchCounters are
 * kept and exposed as JSON by toJson, and error callbacks receive only the message string.
 */
package notify.inbox

import app.inbox.InboxCategory
import app.inbox.InboxMessage
import app.inbox.InboxStats
import app.inbox.MessageStatus
import app.inbox.PushAction
import app.inbox.PushButton
import app.inbox.PushNotification
import app.inbox.callback.ErrorInboxCallback
import app.inbox.callback.InboxItemCallback
import app.inbox.callback.InboxListCallback
import app.inbox.callback.MessageInboxCallback
import app.inbox.callback.ResponseInboxCallback
import app.push2.ErrorModel
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap
import inbox.Inbox
import json.JsonConvertible
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the React context used for every Inbox call and callback, plus two pieces of state shared
 * across calls.
 */
public class NotificationInboxModule(
    reactContext: ReactApplicationContext
) : JsonConvertible {

    private val context = reactContext
    /**
     * Set only in the success callback of fetchInbox; while it is null, every call made through it
     * with ?. is skipped and neither JS callback fires.
     */
    private var inbox: Inbox? = null
    /**
     * Replaced by the latest non-null params passed to fetchInbox or fetchCounters, and read only
     * by toJson.
     */
    private var lastParams: ReadableMap? = null


    /* Metodi private per convertire i tipi Android -> JS -------- */

    private fun mapCategory(category: InboxCategory?): WritableMap {
        // A null category yields an empty map rather than null, so JS always receives an object
        // under "category".
        val map = Arguments.createMap()
        category?.let {
            map.putString("id", category.id.toString())
            map.putString("code", category.code)
            map.putString("name", category.name)
        }
        return map
    }

    /**
     * For a null message the string keys are still put with null values, the two int ids are left
     * out, and message and category become empty maps, so null gives {id: null, sentAt: null,
     * status: null, message: {}, category: {}}.
     */
    private fun mapNotification(notification: InboxMessage?): WritableMap {

        val map = Arguments.createMap().apply {
            putString("id", notification?.id)
            putString("sentAt", notification?.sentAt)
            putString("status", notification?.status)
            notification?.let { putInt("sendingId", notification.sendingId) } // non null
            notification?.let { putInt("campaignId", notification.campaignId) } // non null
            putMap("message", mapPushMessage(notification?.message))
            putMap("category", mapCategory(notification?.category))
        }
        return map
    }

    /**
     * Returns an empty array for a null list, so "notifications" is always an array when an inbox
     * is present.
     */
    private fun mapNotifications(notifications: ArrayList<InboxMessage>?): WritableArray {
        val array = Arguments.createArray() // WritableArray
        notifications?.forEach {
        array.pushMap(mapNotification(it))
        }
        return array
    }
    /**
     * newNotifications is added only when it is non-null, which is how fetchInbox (passing null)
     * and fetchInboxStatus (passing the fetched page) differ in their result; a null inbox gives
     * an empty map.
     */
    private fun mapInbox(inbox: Inbox?, newNotifications: ArrayList<InboxMessage>?): WritableMap {
        val map = Arguments.createMap()
        inbox?.let {
            map.putString("lastAccess", inbox.lastAccess)
            map.putInt("count", inbox.count)
            map.putInt("pageSize", inbox.pageSize)
            map.putInt("numPage", inbox.numPage)
            map.putArray("notifications", mapNotifications(inbox.messages))
            newNotifications?.let { map.putArray("newNotifications", mapNotifications(it)) }
        }
        return map
    }

    /**
     * The unread block supplies lastAccess and count; when unread is null both keys are absent,
     * and count is added only if present, converted with toInt.
     */
    private fun mapCounters(counters: InboxStats?): WritableMap {
        val map = Arguments.createMap()
        counters?.let {
            map.putInt("click", counters.click)
            map.putInt("sent", counters.sent)
            map.putInt("deleted", counters.deleted)
            counters.unread?.let {
                map.putString("lastAccess", counters.unread?.lastAccess)
                it.count?.let { count -> map.putInt("count", count.toInt()) }
            }

        }
        return map
    }

    private fun mapPushAction(action: PushAction): WritableMap =
        Arguments.createMap().apply {
            // A JSONException while reading the action stops at that field; keys already put stay
            // in the map and the exception is only printed.
            try {
                putString("url", action.url)
                putString("app", action.app)
                putString("market", action.market)
                putString("share", action.share)
                putString("call", action.call)
                putString("noAction", action.noAction)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


    private fun mapPushButtons(buttons: ArrayList<PushButton>?): WritableArray {
        val array = Arguments.createArray() // WritableArray

        try {
            // A button without an action is kept without one; another failure ends the loop, and
            // buttons already pushed stay in the array.
            buttons?.forEach { button ->
                val buttonMap = Arguments.createMap().apply {
                    putString("label", button.label)
                    (button.action as? PushAction)?.let { putMap("action", mapPushAction(it)) }
                }
                array.pushMap(buttonMap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return array
    }


    private fun mapPushMessage(message: PushNotification?): WritableMap =
        Arguments.createMap().apply {
            message?.let {
                putString("title", message.title)
                putString("body", message.body)
                putString("image", message.image)
                // With no action the key is still put with a null value, so JS sees action: null
                // rather than a missing key.
                putMap("action", message.action?.let { mapPushAction(it) })
                // buttons is always an array, empty when the message has none.
                putArray("buttons", mapPushButtons(message.buttons))
                putString("data", message.data)
                putString("securedData", message.securedData)
            }
        }



    /**
     * Copies the scalar entries of lastParams into a JSON object; nested maps, arrays and null
     * values fall into the else branch and are dropped, so {limit: 20, q: "x", f: {...}} becomes
     * {"limit":20,"q":"x"}, and with no stored params the object is empty.
     */
    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        val jsonObject = JSONObject()

        lastParams?.let { paramsArgs ->
            val keys = paramsArgs.keySetIterator()

            while (keys.hasNextKey()) {
                val key = keys.nextKey()
                val value = paramsArgs.getType(key)

                when (value) {
                    ReadableType.Boolean -> jsonObject.put(
                        key,
                        paramsArgs.getBoolean(key)
                    )
                    ReadableType.String -> jsonObject.put(key, paramsArgs.getString(key))
                    // Numbers are read with getInt, so the JSON holds an int for every numeric
                    // param.
                    ReadableType.Number -> jsonObject.put(key, paramsArgs.getInt(key))
                    else -> {}
                }
            }
        }

        return jsonObject
    }

    public fun fetchInbox(
        params: ReadableMap?,
        successJS: Callback?,
        errorJS: Callback?
    ) {
        // A null params leaves the earlier stored params in place; params is not passed on to
        // getInbox.
        params?.let { lastParams = it }
        // ritorno WritableMap al Callback JS
        Inbox.getInbox(
            context,
            object : MessageInboxCallback(context) {
                override fun onMessage(inbox: Inbox) {
                    // Storing the inbox here is what lets the later per-message, paging and status
                    // calls reach the service.
                    this@NotificationInboxModule.inbox = inbox
                    successJS?.invoke(mapInbox(inbox, null))
                }

                // Only the message reaches JS; the numeric code and the description are dropped
                // here and in the other error handlers.
                override fun onError(code: Int, message: String?, description: String?) {
                    errorJS?.invoke(message)
                }

            }
            )
    }

    fun fetchNotification(
        params: ReadableMap,
        successJS: Callback?,
        errorJS: Callback?
    ){
        // A missing sendingId falls back to 0, which is still sent to the service.
        val sendingId = if (params.hasKey("sendingId")) params.getInt("sendingId") else 0

        // Runs only after a successful fetchInbox; otherwise no callback is invoked.
        inbox?.getInfoFromNotification(
            context,
            sendingId,
            object : InboxItemCallback(context) {
                override fun onItem(message: InboxMessage?) {
                    successJS?.invoke(mapNotification(message))
                }

                override fun onError(code: Int, message: String?, description: String?) {
                    errorJS?.invoke(message)
                }

            }
        )


    }


    fun fetchCounters(
        params: ReadableMap?,
        successJS: Callback?,
        errorJS: Callback?
    ){
        params?.let { lastParams = it }

        // Called on the Inbox type itself, so unlike the per-message calls it does not need
        // fetchInbox to have run first.
        Inbox.getMessagesCount(
            context,
            object : ResponseInboxCallback(context) {
                override fun onResponse(counters: InboxStats?) {
                    successJS?.invoke(mapCounters(counters))
                }

                override fun onError(code: Int, message: String?, description: String?) {
                    errorJS?.invoke(message)
                }


            }
        )
    }


    fun fetchInboxStatus(
        successJS: Callback?,
        errorJS: Callback?
    ){
        // Requests the next page of the stored inbox; the success result carries the updated inbox
        // plus the fetched page under "newNotifications".
        inbox?.getNextPage(
            context,
            object : InboxListCallback(context) {
                override fun onError(
                    errorId: Int?,
                    errorMessage: String?,
                    descriptionMessage: String?
                ) {
                    errorJS?.invoke(errorMessage)
                }

                override fun onList(inbox: Inbox, list: ArrayList<InboxMessage>?) {
                    successJS?.invoke(mapInbox(inbox, list))
                }

            }
        )
    }

    /**
     * Sets one status on every sending id in sendingIdList and answers with a success callback
     * that has no arguments.
     */
    fun fetchNotificationsByIds(
        params: ReadableMap,
        successJS: Callback?,
        errorJS: Callback?
    ) {
        val sendingIdList = arrayListOf<Int>()
        // A missing list leaves sendingIdList empty, and the empty list is still sent to
        // editNotifications.
        val list = if (params?.hasKey("sendingIdList") == true) params.getArray("sendingIdList") else null

            list?.let {
                val size = list.size()
                if (size > 0) {
                    for(j in 0 until size) {
                        sendingIdList.add(list.getInt(j))
                    }
                }
            }

        val statusValue =if (params?.hasKey("status") == true) params.getString("status") else null


        if (statusValue != null) {
            // Matching ignores case: "Click" maps to CLICK, "delete" or "Deleted" maps to DELETED,
            // and any other text, such as "read", maps to SENT.
            val messageStatus: MessageStatus = when {
                statusValue.toLowerCase() == "click" -> MessageStatus.CLICK
                statusValue.toLowerCase() == "delete" || statusValue.toLowerCase() == "deleted" -> MessageStatus.DELETED
                else -> MessageStatus.SENT
            }

            inbox?.editNotifications(
                context,
                sendingIdList,
                messageStatus,
                object : ErrorInboxCallback(context) {
                    override fun onComplete() {
                        successJS?.invoke()
                    }

                    override fun onError(
                        errorId: Int?,
                        errorMessage: String?,
                        descriptionMessage: String?
                    ) {
                        errorJS?.invoke(errorMessage)
                    }

                })

        } else {
            // Without a status no request is made and the inbox is not touched.
            errorJS?.invoke("No status params")

        }

    }

    /**
     * Changes the status of a single message and returns the updated message, mapped as in
     * fetchNotification.
     */
    fun updateNotificationStatus(
        params: ReadableMap,
        successJS: Callback?,
        errorJS: Callback?
    ) {
        // As in fetchNotification, a missing sendingId becomes 0.
        val sendingId = if (params?.hasKey("sendingId") == true) params.getInt("sendingId") else 0
        var statusValue = if (params?.hasKey("status") == true) params.getString("status") else null
        statusValue = if (params?.hasKey("status") == true) params.getString("status") else null

        if (statusValue != null) {
            // Uses the same mapping as fetchNotificationsByIds: it ignores case, and unknown
            // values are treated as SENT.
            val messageStatus: MessageStatus = when {
                statusValue.toLowerCase() == "click" -> MessageStatus.CLICK
                statusValue.toLowerCase() == "delete" || statusValue.toLowerCase() == "deleted" -> MessageStatus.DELETED
                else -> MessageStatus.SENT
            }

            inbox?.modifyStatusFromNotification(
                context,
                sendingId,
                messageStatus,
                object : InboxItemCallback(context) {
                    override fun onItem(message: InboxMessage?) {
                        successJS?.invoke(mapNotification(message))
                    }

                    override fun onError(code: Int, message: String?, description: String?) {
                        errorJS?.invoke(message)
                    }

                }
            )
        } else errorJS?.invoke("No status params")

    }
}
