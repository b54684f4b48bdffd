/*
 * Turns one paged inbox response into page counters and a list of messages, and sends every inbox
 * request that follows from it. The companion asks for the first page, the message counts and a
 * new auth token, and holds the date and status filters that later page requests reuse. An
 * instance fetches the next page into its own list and reads or changes the status of one or more
 * notifications. Each request checks the network and the external id, sends through PushApiClient,
 * and on a 401 stores a new token and resends the same request once. Results and errors go only to
 * the nullable callback the caller passes in.
 */
package inbox

import android.content.Context
import push.api.PushApiClient
import app.inbox.callback.ErrorInboxCallback
import app.inbox.callback.InboxItemCallback
import app.inbox.callback.InboxListCallback
import app.inbox.callback.MessageInboxCallback
import app.inbox.callback.ResponseInboxCallback
import app.inbox.callback.TokenInboxCallback
import common.ConnectionCheck
import common.ErrorFactory
import common.InboxAuthListener
import app.inbox.DeliveryMode
import app.inbox.InboxErrorCode
import app.inbox.InboxErrorMessage
import app.inbox.InboxMessage
import app.inbox.InboxStats
import app.inbox.MessageStatus
import api.ApiCallback
import org.json.JSONArray
import org.json.JSONObject
import request.InboxRequest
import request.PushRequest
import request.WebhookRequest
import app.push2.ErrorModel
import app.support.InputValidator
import app.support.LogBuilder
import app.support.Preferences

/**
 * Class that contains the body response from the inbox request
 *
 */
class Inbox(context: Context, jsonObj: JSONObject) {

    private val inboxTag = "[IND]Inbox"
    /**
     * Keys that init reads from the response object; any key that is absent leaves its property at
     * the default value.
     */
    private val lastAccessKey = "lastAccess"
    /**
     * Key used to get the list of messages from the JSONObject.
     */
    private val messagesKey = InboxMessage.notificationsKey
    private val countKey = "count"
    private val pageSizeKey = "pageSize"
    private val numPageKey = "numPage"
    private var pendingRequest: LogBuilder? = null

    //Variables for pagination
    var requesting: Boolean = false

    /**
     * List of InboxMessage objects containing all
     * the messages from the inbox.
     */
    var messages: java.util.ArrayList<InboxMessage>? = null
        /**
         * Only this class can replace the list; outside code still holds the same mutable
         * ArrayList and can change its contents.
         */
        private set

    /**
     * String that represents the date of the last access to the inbox.
     * Messages are only added to the list when it is not null.
     */
    var lastAccess: String? = null

    /**
     * Total number of notifications
     */
    var count: Int = 0

    /**
     * Size of each page
     */
    var pageSize: Int = 0

    /**
     * Number of the current page
     */
    var numPage: Int = 0

    /**
     * Number of pages, computed as count divided by pageSize
     */
    var pageCount: Double = 0.0


    /**
     * The companion functions need no Inbox instance, so they can run before any response exists.
     * The instance methods below need an Inbox built from a response, because getNextPage pages
     * from its numPage, pageSize and pageCount.
     */
    companion object {
        /**
         * The filters live in the companion, so they are shared by every Inbox instance and every
         * later getNextPage call. Each first page request replaces them with its own.
         */
        private var dateFromFilter: String? = null
        private var dateToFilter: String? = null
        private var statusFilter: Array<MessageStatus>? = null

        /**
         * method to set dateFrom filter
         * @property dateFrom String : DateFilter string to filter server response
         */
        fun setDateFrom(dateFrom: String) {
            // This only stores the value for later getNextPage calls and sends no request;
            // setDateTo and setStatusList below work the same way.
            Companion.dateFromFilter = dateFrom
        }

        /**
         * method to set dateTo filter
         * @property dateTo String : DateFilter string to filter server response
         */
        fun setDateTo(dateTo: String) {
            Companion.dateToFilter = dateTo
        }

        /**
         * method to set status filter
         * @property statusList Array<MessageStatus> : Array of MessageStatus to filter server response
         */
        fun setStatusList(statusList: Array<MessageStatus>) {
            // The array reference itself is stored, and getNextPage passes it to every later page
            // request.
            Companion.statusFilter = statusList
        }

        /**
         * Make an API call to the server to get an authentication token
         * @param context Context : The receiver context in which all the
         * Methods are being called.
         * @param generateAuthTokenCallback TokenInboxCallback : An interface used
         * to handle the response from the server.
         */
        fun generateAuthToken(
            context: Context,
            generateAuthTokenCallback: TokenInboxCallback?
        ) {
            // Only exceptions thrown while the request is built and handed to PushApiClient reach
            // the catch below; the reply comes later through generateAuthTokenCallback.
            try {
                var jsonObjectPayload = JSONObject()
                // A context that is not an InboxAuthListener sends an empty JSON payload.
                if (context is InboxAuthListener) {
                    jsonObjectPayload = context.getAuthJson()
                }
                val webhookRequest = WebhookRequest(context)
                webhookRequest.setPayload(jsonObjectPayload)
                val pushApi = PushApiClient()
                pushApi.postWebhookAuth(webhookRequest, generateAuthTokenCallback)
            } catch (e: java.lang.Exception) {
                generateAuthTokenCallback?.onInboxError(
                    ErrorFactory.create(
                        InboxErrorCode.INBOX_GENERAL_ERROR,
                        "generateAuthToken: ${e.localizedMessage}"
                    )
                )
            }
        }

        /**
         * Get the inbox message list.
         * @param context Context : Context where the user got a push notification.
         * @param messageInboxCallback MessageInboxCallback : An interface used
         * to handle the response from the server.
         */
        fun getInbox(context: Context, messageInboxCallback: MessageInboxCallback?) {
            // This asks for page 0 with no page size or filters set on the request, and clears
            // the filters stored by earlier calls.
            getInboxFiltered(context, 0, null, null, null, null, messageInboxCallback)
        }

        /**
         * Get the inbox message list with filters. The date and status filters
         * are kept for the following pages.
         * @param context Context : Context where the user got a push notification.
         * @param page An Integer object representing the number of the page wanted.
         * @param pageSize An Integer object representing the size of each page to
         * return from the server.
         * @param dateFrom A String representing the start date of the search.
         * @param dateTo A String representing the end date of the search.
         * @param statusList An Array of MessageStatus representing
         * the status of the notifications to search by.
         * @param messageInboxCallback MessageInboxCallback : interface used to
         * handle the result from this request.
         */
        fun getInboxFiltered(
            context: Context, page: Int?, pageSize: Int?, dateFrom: String?,
            dateTo: String?, statusList: Array<MessageStatus>?, messageInboxCallback: MessageInboxCallback?
        ) {
            try {
                // In WEBHOOK mode the token request needs getAuthJson from the context, so any
                // other context is refused. The exception thrown here is caught at the end of this
                // method and reported as INBOX_GENERAL_ERROR, before any network check.
                if (Preferences.getInboxAuthMode(context) == DeliveryMode.WEBHOOK.mode && context !is InboxAuthListener) {
                    throw RuntimeException("$context must implement InboxAuthListener")
                }
                // The checks run in a fixed order. Being offline gives INBOX_BAD_REQUEST before
                // isValidExternalId is consulted, and a failure there gives
                // INBOX_EXTERNAL_ID_NO_REGISTERED. Every request method in this class uses the
                // same order.
                if (ConnectionCheck.isConnected(context)) {
                    if (InputValidator.isValidExternalId(context)) {
                        // The filter fields are stored only on this branch, so a call made while
                        // offline or with no valid external id leaves the filters from the
                        // previous call in place.
                        val pushRequest = PushRequest(context)

                        // Set filters; they are kept, none included, for the following pages
                        dateFromFilter = dateFrom
                        dateToFilter = dateTo
                        statusFilter = statusList
                        // A null page or page size is simply left off the request, which then
                        // carries no paging values.
                        page?.let { pushRequest.setNumPage(it) }
                        pageSize?.let {pushRequest.setPageSize(it) }
                        dateFrom?.let {
                            pushRequest.setDateFrom(it)
                            setDateFrom(it)
                        }
                        dateTo?.let {
                            pushRequest.setDateTo(it)
                            setDateTo(it)
                        }
                        statusList?.let {
                            pushRequest.setStatusList(it)
                            setStatusList(it)
                        }

                        val pushApi = PushApiClient()

                        pushApi.postNotification(pushRequest, object : MessageInboxCallback(context) {
                            override fun onError(code: Int, message: String?, description: String?) {
                                // A 401 makes this code fetch a token, store it with
                                // Preferences.setAuthToken, and resend the same pushRequest. The
                                // retry reports straight to the caller's callback, so this code
                                // never retries a second time and the zero count check below
                                // applies only to the first attempt.
                                if(code == 401) {
                                    generateAuthToken(context, object: TokenInboxCallback(context){
                                        // If the token request itself fails, its error goes to the
                                        // caller and the notification request is not sent again.
                                        override fun onError(code: Int, message: String?, description: String?) {
                                            messageInboxCallback?.onError(
                                                code,
                                                message,
                                                description
                                            )
                                        }

                                        override fun onToken(token: String) { // Save token
                                            Preferences.setAuthToken(context, token)
                                            // The token has to be stored before the resend, or the
                                            // resend would go out with the old token.
                                            PushApiClient().postNotification(pushRequest, messageInboxCallback)
                                        }
                                    })
                                } else {
                                    messageInboxCallback?.onError(code, message, description)
                                }
                            }

                            override fun onMessage(inbox: Inbox) {
                                // A response whose count is 0 reaches the caller as
                                // INBOX_GET_PAGE_ERROR, not as an empty Inbox.
                                if (inbox.count != 0) {
                                    messageInboxCallback?.onMessage(inbox)
                                } else {
                                    messageInboxCallback?.onInboxError(ErrorFactory.create(
                                        InboxErrorCode.INBOX_GET_PAGE_ERROR, null
                                    ))
                                }
                            }

                        })
                    } else {
                        messageInboxCallback?.onInboxError(
                            ErrorFactory.create(
                                InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED
                            )
                        )
                    }
                } else {
                    messageInboxCallback?.onInboxError(
                        ErrorFactory.create(
                            InboxErrorCode.INBOX_BAD_REQUEST
                        )
                    )
                }
            } catch (e: java.lang.Exception) {
                // This catch handles only exceptions thrown while the request is built and sent;
                // callback code that runs later is not covered by it.
                messageInboxCallback?.onInboxError(ErrorFactory.create(
                    InboxErrorCode.INBOX_GENERAL_ERROR, "Messagenbox: ${e.localizedMessage}"
                ))
            }
        }

        /**
         * Get the inbox messages count.
         * @param context Context : Context where the user got a push notification.
         * @param statsCallback ResponseInboxCallback : interface used to
         * handle the result from this request.
         */
        fun getMessagesCount(context: Context, statsCallback: ResponseInboxCallback?) {
            try {
                if (ConnectionCheck.isConnected(context)) {
                    if (InputValidator.isValidExternalId(context)) {
                        val inboxRequest = InboxRequest(context)
                        val pushApi = PushApiClient()
                        // Unlike getInboxFiltered, this request spots a 401 in onInboxError
                        // through the ErrorModel code, while onError is passed through unchanged.
                        pushApi.postCounters(inboxRequest, object : ResponseInboxCallback(context){
                            override fun onError(code: Int, message: String?, description: String?) {
                                statsCallback?.onError(code, message, description)
                            }

                            override fun onInboxError(errorModel: ErrorModel) {
                                // The code is read with safe calls, so an ErrorModel with no
                                // errorCode takes the else branch and goes to the caller as is.
                                if(errorModel.errorCode?.code == 401) {
                                    generateAuthToken(context, object: TokenInboxCallback(context){
                                        override fun onError(
                                            code: Int,
                                            message: String?,
                                            description: String?
                                        ) {
                                            statsCallback?.onError(
                                                code,
                                                message,
                                                description
                                            )
                                        }

                                        override fun onToken(token: String) {
                                            // Save token
                                            Preferences.setAuthToken(context, token)
                                            // The retry hands the caller's statsCallback straight
                                            // to postCounters, so a second 401 reaches the caller
                                            // without another token request.
                                            PushApiClient().postCounters(inboxRequest, statsCallback)
                                        }
                                    })
                                } else {
                                    statsCallback?.onInboxError(errorModel)
                                }
                            }

                            // stats may be null and is passed on unchanged.
                            override fun onResponse(stats: InboxStats?) {
                                statsCallback?.onResponse(stats)
                            }

                        })
                    } else {
                        statsCallback?.onInboxError(
                            ErrorFactory.create(
                                InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED
                            )
                        )
                    }
                } else {
                    statsCallback?.onInboxError(
                        ErrorFactory.create(
                            InboxErrorCode.INBOX_BAD_REQUEST
                        )
                    )
                }
            } catch (e: Exception) {
                statsCallback?.onInboxError(ErrorFactory.create(
                    InboxErrorCode.INBOX_GENERAL_ERROR, "MessagesCount: ${e.localizedMessage}"
                ))
            }
        }
    }

    /**
     * The order matters: lastAccess is read before the message loop because each message is built
     * with it, and count and pageSize are read before pageCount is worked out from them. getInt
     * throws JSONException when a value cannot be read as a number, and that exception leaves the
     * constructor.
     */
    init {
        // Get date of last access to all the notifications
        if (jsonObj.has(lastAccessKey)) {
            lastAccess = jsonObj.getString(lastAccessKey)
        }
        // Get total of notifications
        if (jsonObj.has(countKey)) {
            count = jsonObj.getInt(countKey)
        }
        // Get page size
        if (jsonObj.has(pageSizeKey)) {
            pageSize = jsonObj.getInt(pageSizeKey)
        }
        // Get current page number
        if (jsonObj.has(numPageKey)) {
            numPage = jsonObj.getInt(numPageKey)
        }
        // Set page count
        if (count != 0 && pageSize != 0) {
            // The result is fractional, so a partly filled last page still counts. With count 25
            // and pageSize 10, pageCount is 2.5. If either value is 0, pageCount stays 0.0 and
            // getNextPage refuses to page.
            pageCount = count.toDouble() / pageSize
        }


        // Get the list of notifications
        if (jsonObj.has(messagesKey)) {
            // The messages value can arrive as a JSON array or as a string. A string that contains
            // a bracket is parsed as an array. Any other string becomes a one-element array that
            // holds that string.
            val jsonArrayResponse = if (jsonObj[messagesKey] is String) {
                if (jsonObj[messagesKey].toString().contains("[")) {
                    JSONArray(jsonObj[messagesKey].toString())
                } else {
                    JSONArray("[" + "\"" + jsonObj[messagesKey] + "\"" + "]")
                }
            } else {
                // Any value that is neither a String nor a JSONArray makes this cast throw
                // ClassCastException.
                jsonObj[messagesKey] as JSONArray
            }
            // The list is created whenever the key is present, so an inbox with no lastAccess ends
            // up with an empty list, not a null one. Without the key, messages stays null.
            messages = ArrayList()
            for (i in 0 until jsonArrayResponse.length()) {
                // The local copy lets the null check smart-cast the var. Every element is skipped
                // while lastAccess is null.
                val lAccess = lastAccess
                if (lAccess != null) {
                    messages?.add(
                        InboxMessage(
                            context,
                            jsonArrayResponse.get(i),
                            lAccess
                        )
                    )
                }
            }
        }
    }


    /**
     * Make an API call to the server to get the status of a single notification with
     * the given sendingId and generate an InboxMessage object associated with this id.
     * @param context Context : The receiver context in which all the
     * Methods are being called.
     * @param sendingId An Int representing the sending id of
     * the notification to represent.
     * @param singleMessageCallback InboxItemCallback : An interface used
     * to handle the response from the server.
     */
    fun getInfoFromNotification(context: Context, sendingId: Int, singleMessageCallback: InboxItemCallback?) {
        try {
            if (ConnectionCheck.isConnected(context)) {
                if (InputValidator.isValidExternalId(context)) {
                    val pushRequest = PushRequest(context)
                    // Only the sending id is set, so the reply describes a single notification.
                    pushRequest.setSendingId(sendingId)
                    val pushApi = PushApiClient()
                    pushApi.postNotificationStatus(pushRequest, object : InboxItemCallback(context) {
                        override fun onError(code: Int, message: String?, description: String?) {
                            // The 401 handling here matches getInboxFiltered, but the retry wraps
                            // the caller's callback again so that the stale marking below also
                            // runs on the retried reply.
                            if(code == 401) {
                                generateAuthToken(context, object: TokenInboxCallback(context){
                                    override fun onError(
                                        code: Int,
                                        message: String?,
                                        description: String?
                                    ) {
                                        singleMessageCallback?.onError(
                                            code,
                                            message,
                                            description
                                        )
                                    }

                                    override fun onToken(token: String) { // Save token
                                        Preferences.setAuthToken(context, token)
                                        PushApiClient().postNotificationStatus(pushRequest, object : InboxItemCallback(context) {
                                            override fun onError(code: Int, message: String?, description: String?) {
                                                singleMessageCallback?.onError(code, message, description)
                                            }

                                            override fun onItem(item: InboxMessage?) {
                                                try {
                                                    // Inside run, lastAccess means the item's own
                                                    // property if InboxMessage declares one, and this
                                                    // Inbox's property otherwise. stale is set only when
                                                    // both values are non-null and sentAt compares
                                                    // lower. It is never cleared here.
                                                    item?.run {
                                                        val oDate = sentAt
                                                        val oLastAccess = lastAccess
                                                        if (oDate != null && oLastAccess != null) {
                                                            if (oDate < oLastAccess) {
                                                                stale = true
                                                            }
                                                        }
                                                    }
                                                    // A null item skips the marking and is still passed
                                                    // on to the caller as null.
                                                    singleMessageCallback?.onItem(item)
                                                } catch (e: Exception) {
                                                    singleMessageCallback?.onInboxError(ErrorFactory.create(
                                                        InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: ${e.localizedMessage}"
                                                    ))
                                                }
                                            }
                                        })
                                    }
                                })
                            } else {
                                singleMessageCallback?.onError(code, message, description)
                            }
                        }
                        // This is the same marking as on the retry path, applied to a reply that
                        // needed no new token.
                        override fun onItem(item: InboxMessage?) {
                            try {
                                item?.run {
                                    val oDate = sentAt
                                    val oLastAccess = lastAccess
                                    if (oDate != null && oLastAccess != null) {
                                        if (oDate < oLastAccess) {
                                            stale = true
                                        }
                                    }
                                }
                                singleMessageCallback?.onItem(item)
                            } catch (e: Exception) {
                                singleMessageCallback?.onInboxError(ErrorFactory.create(
                                    InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: ${e.localizedMessage}"
                                ))
                            }
                        }
                    })
                } else {
                    singleMessageCallback?.onInboxError(
                        ErrorFactory.create(
                            InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED
                        )
                    )
                }
            } else {
                singleMessageCallback?.onInboxError(
                    ErrorFactory.create(
                        InboxErrorCode.INBOX_BAD_REQUEST
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            // This catch covers only exceptions thrown before the request is handed to
            // PushApiClient.
            singleMessageCallback?.onInboxError(ErrorFactory.create(
                InboxErrorCode.INBOX_GENERAL_ERROR, "getInfoFromNotification: ${e.localizedMessage}"
            ))
        }
    }

    /**
     * Method to get the next page from the inbox. The new pages are
     * added to the same Inbox object when each call is made.
     * @param context Context : Context where the user got a push notification
     * @param inboxListCallback InboxListCallback : An interface used
     * to handle the response from the server.
     */
    fun getNextPage(context: Context, inboxListCallback: InboxListCallback?) {
        // requesting is set to true on entry and reset to false on every error path and after a
        // successful page, so only one page request runs at a time for this Inbox.
        try {
            if (requesting.not()) {
                requesting = true
                // numPage counts from 0, because the first request asks for page 0. With count 25
                // and pageSize 10, pageCount is 2.5. From numPage 0 and 1 the next page is
                // fetched, since 1 and 2 are below 2.5. At numPage 2 the check 3 < 2.5 fails, so
                // INBOX_GET_PAGE_ERROR is reported. With count 20, pageCount is 2.0 and paging
                // stops after page 1.
                if (numPage + 1 < pageCount) {
                    if (ConnectionCheck.isConnected(context)) {
                        if (InputValidator.isValidExternalId(context)) {
                            val pushRequest = PushRequest(context)
                            pushRequest.setNumPage(numPage + 1)
                            // The next page reuses this Inbox's page size so that its rows line up
                            // with the rows already loaded.
                            pushRequest.setPageSize(pageSize)
                            // These are the companion's shared filters. They come from the last
                            // first-page request made by any caller, which need not be the request
                            // that built this Inbox.
                            dateFromFilter?.let { pushRequest.setDateFrom(it) }
                            dateToFilter?.let { pushRequest.setDateTo(it) }
                            statusFilter?.let { pushRequest.setStatusList(it) }

                            val pushApi = PushApiClient()

                            pushApi.postNotification(pushRequest, object : MessageInboxCallback(context) {
                                override fun onError(code: Int, message: String?, description: String?) {
                                    if(code == 401) {
                                        generateAuthToken(context, object: TokenInboxCallback(context){
                                            override fun onError(
                                                code: Int,
                                                message: String?,
                                                description: String?
                                            ) {
                                                // A failed token request must also clear the flag,
                                                // or this Inbox would refuse every later getNextPage
                                                // call.
                                                requesting = false
                                                inboxListCallback?.onError(
                                                    code,
                                                    message,
                                                    description
                                                )
                                            }

                                            override fun onToken(token: String) {
                                                // Save token
                                                Preferences.setAuthToken(context, token)
                                                PushApiClient().postNotification(pushRequest, object: MessageInboxCallback(context){
                                                    override fun onError(code: Int, message: String?, description: String?) {
                                                        requesting = false
                                                        inboxListCallback?.onError(code, message, description)
                                                    }

                                                    override fun onMessage(inbox: Inbox) {
                                                        try {
                                                            // The new rows are appended only if this Inbox
                                                            // already has a list. If its list is null they are
                                                            // not stored here, but they still reach onList.
                                                            inbox.messages?.let {newRows ->
                                                                this@Inbox.messages?.run {
                                                                    addAll(newRows)
                                                                }
                                                            }
                                                            // The counters are replaced by the new page's
                                                            // values, so numPage moves forward by one page and
                                                            // pageCount follows the latest count the server
                                                            // sent.
                                                            lastAccess = inbox.lastAccess
                                                            count = inbox.count
                                                            numPage = inbox.numPage
                                                            pageSize = inbox.pageSize
                                                            pageCount = inbox.pageCount
                                                            // The flag is cleared before onList is called, so
                                                            // the callback can ask for the following page
                                                            // straight away.
                                                            requesting = false
                                                            // onList receives the whole Inbox, with all rows
                                                            // loaded so far, and only the rows of the new page
                                                            // as the second argument.
                                                            inboxListCallback?.onList(this@Inbox, inbox.messages)
                                                        } catch (e: java.lang.Exception) {
                                                            requesting = false
                                                            inboxListCallback?.onInboxError(ErrorFactory.create(
                                                                InboxErrorCode.INBOX_GENERAL_ERROR,
                                                                "getNextPage: ${e.localizedMessage}"
                                                            ))
                                                        }
                                                    }
                                                })
                                            }
                                        })
                                    } else {
                                        inboxListCallback?.onError(code, message, description)
                                        requesting = false
                                    }
                                }

                                override fun onMessage(inbox: Inbox) {
                                    try {
                                        inbox.messages?.let {newRows ->
                                            this@Inbox.messages?.run {
                                                addAll(newRows)
                                            }
                                        }
                                        lastAccess = inbox.lastAccess
                                        count = inbox.count
                                        numPage = inbox.numPage
                                        pageSize = inbox.pageSize
                                        pageCount = inbox.pageCount
                                        requesting = false
                                        // This works the same as the retry path: the flag is
                                        // cleared first, then the caller gets the merged Inbox and
                                        // only the new rows.
                                        inboxListCallback?.onList(this@Inbox, inbox.messages)
                                    } catch (e: java.lang.Exception) {
                                        requesting = false
                                        inboxListCallback?.onInboxError(ErrorFactory.create(
                                            InboxErrorCode.INBOX_GENERAL_ERROR,
                                            "getNextPage: ${e.localizedMessage}"
                                        ))
                                    }
                                }

                            })
                        } else {
                            // Each early exit clears the flag after it reports, because no network
                            // call is pending on these paths.
                            inboxListCallback?.onInboxError(
                                ErrorFactory.create(
                                    InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED
                                )
                            )
                            requesting = false
                        }
                    } else {
                        inboxListCallback?.onInboxError(
                            ErrorFactory.create(
                                InboxErrorCode.INBOX_BAD_REQUEST
                            )
                        )
                        requesting = false
                    }
                } else {
                    // This is the path taken when the last page is already loaded or pageCount is
                    // 0.0.
                    inboxListCallback?.onInboxError(
                        ErrorFactory.create(
                            InboxErrorCode.INBOX_GET_PAGE_ERROR
                        )
                    )
                    requesting = false
                }
            } else {
                // A call made while a request is pending sends nothing and calls no method on
                // inboxListCallback.
                pendingRequest?.appendWarning("getNextPage: ${InboxErrorMessage.INBOX_IS_REQUESTING_PAGE.getErrorMessage()}")?.flush()
            }
        } catch (e: java.lang.Exception) {
            // Clearing the flag here keeps an exception from leaving the Inbox stuck in the
            // requesting state.
            requesting = false
            inboxListCallback?.onInboxError(
                ErrorFactory.create(
                    InboxErrorCode.INBOX_GENERAL_ERROR, e.localizedMessage
                )
            )
        }
    }

    /**
     * Edit the status of the notifications with the given sending ids in the server.
     * @param context Context : The receiver context in which all the
     * Methods are being called.
     * @param arrayListSendingIds ArrayList<Int>: An ArrayList of Integer object representing the sending
     * ids of the notifications to edit its status.
     * @param status Object representing the new status to change.
     * @param apiCallBack ErrorInboxCallback : An interface used
     * to handle the response from the server.
     */
    fun editNotifications(context: Context, arrayListSendingIds: ArrayList<Int>, status: MessageStatus, apiCallBack: ErrorInboxCallback?) {
        try {
            if (ConnectionCheck.isConnected(context)) {
                if (InputValidator.isValidExternalId(context)) {
                    val pushRequest = PushRequest(context)
                    // All the ids go into one request together with one status value, so every
                    // listed notification gets the same status.
                    pushRequest.setSendingIds(arrayListSendingIds)
                    pushRequest.setStatus(status.status)
                    val pushApi = PushApiClient()
                    // Any reply that reaches onComplete counts as success. The JSON body is
                    // ignored and onComplete is called with no arguments.
                    pushApi.putNotification(pushRequest, object : ApiCallback(){

                        override fun onComplete(json: JSONObject?) {
                            apiCallBack?.onComplete()
                        }

                        override fun onInboxError(errorModel: ErrorModel) {
                            // The 401 shows up through the ErrorModel here, as in
                            // getMessagesCount.
                            if (errorModel.errorCode?.code == 401) {
                                generateAuthToken(context, object: TokenInboxCallback(context){
                                    override fun onError(
                                        code: Int,
                                        message: String?,
                                        description: String?
                                    ) {
                                        apiCallBack?.onError(
                                            code,
                                            message,
                                            description
                                        )
                                    }

                                    override fun onToken(token: String) {
                                        // Save token
                                        Preferences.setAuthToken(context, token)
                                        PushApiClient().putNotification(pushRequest, object : ApiCallback(){
                                            override fun onComplete(json: JSONObject?) {
                                                apiCallBack?.onComplete()
                                            }

                                            // On the retry path an error passes descriptionMessage
                                            // as the description, while the first-attempt error
                                            // below passes null.
                                            override fun onInboxError(errorModel: ErrorModel) {
                                                apiCallBack?.onError(
                                                    errorModel.errorCode?.code,
                                                    errorModel.errorMessage?.text,
                                                    errorModel.descriptionMessage
                                                )
                                            }
                                        })
                                    }
                                })
                            } else {
                                apiCallBack?.onError(
                                    errorModel.errorCode?.code,
                                    errorModel.errorMessage?.text,
                                    null
                                )
                            }
                        }
                    })
                } else {
                    apiCallBack?.onInboxError(
                        ErrorFactory.create(
                            InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED
                        )
                    )
                }
            } else {
                apiCallBack?.onInboxError(
                    ErrorFactory.create(
                        InboxErrorCode.INBOX_BAD_REQUEST
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            // Only exceptions thrown while the request is built and sent end up here.
            apiCallBack?.onInboxError(ErrorFactory.create(
                InboxErrorCode.INBOX_GENERAL_ERROR, "MasiveiveEditNotifications: ${e.localizedMessage}"
            ))
        }
    }

    /**
     * Method that makes the changes to modifiy the status of a given message.
     * @param context the current context
     * @param sendingId the sending id of the notification to modify.
     * @param status [MessageStatus] new status for the given message
     * @param apiCallBack [InboxItemCallback] : Callback used as response for the requests
     */
    fun modifyStatusFromNotification(context: Context, sendingId: Int, status: MessageStatus, apiCallBack: InboxItemCallback?) {
        try {
            if (ConnectionCheck.isConnected(context)) {
                if (InputValidator.isValidExternalId(context)) {
                    val pushRequest = PushRequest(context)
                    pushRequest.setSendingId(sendingId)
                    // Unlike editNotifications, this targets a single sending id, and the reply is
                    // the updated item rather than a bare completion.
                    pushRequest.setStatus(status.status)
                    val pushApi = PushApiClient()
                    pushApi.putNotificationStatus(pushRequest, object : InboxItemCallback(context) {
                        override fun onError(code: Int, message: String?, description: String?) {
                            // This is the same token-and-resend flow as getInfoFromNotification,
                            // resending the unchanged pushRequest, so the retry asks for the same
                            // status change.
                            if(code == 401) {
                                generateAuthToken(context, object: TokenInboxCallback(context){
                                    override fun onError(
                                        code: Int,
                                        message: String?,
                                        description: String?
                                    ) {
                                        apiCallBack?.onError(
                                            code,
                                            message,
                                            description
                                        )
                                    }

                                    override fun onToken(token: String) {
                                        // Save token
                                        Preferences.setAuthToken(context, token)
                                        PushApiClient().putNotificationStatus(pushRequest, object : InboxItemCallback(context) {
                                            override fun onError(code: Int, message: String?, description: String?) {
                                                apiCallBack?.onError(code, message, description)
                                            }

                                            // The returned item gets the same stale marking as in
                                            // getInfoFromNotification before it is passed on.
                                            override fun onItem(item: InboxMessage?) {
                                                try {
                                                    item?.run {
                                                        val oDate = sentAt
                                                        val oLastAccess = lastAccess
                                                        if (oDate != null && oLastAccess != null) {
                                                            if (oDate < oLastAccess) {
                                                                stale = true
                                                            }
                                                        }
                                                    }
                                                    apiCallBack?.onItem(item)
                                                } catch (e: Exception) {
                                                    apiCallBack?.onInboxError(ErrorFactory.create(
                                                                InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: ${e.localizedMessage}"
                                                            )
                                                    )
                                                }
                                            }
                                        })
                                    }
                                })
                            } else {
                                apiCallBack?.onError(
                                    code,
                                    message,
                                    description
                                )
                            }
                        }
                        // This handles the reply to the first attempt. An exception thrown while
                        // marking the item or inside the caller's onItem becomes
                        // INBOX_GENERAL_ERROR.
                        override fun onItem(item: InboxMessage?) {
                            try {
                                item?.run {
                                    val oDate = sentAt
                                    val oLastAccess = lastAccess
                                    if (oDate != null && oLastAccess != null) {
                                        if (oDate < oLastAccess) {
                                            stale = true
                                        }
                                    }
                                }
                                apiCallBack?.onItem(item)
                            } catch (e: java.lang.Exception) {
                                apiCallBack?.onInboxError(ErrorFactory.create(
                                    InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: ${e.localizedMessage}"
                                ))
                            }
                        }
                    })
                } else {
                    apiCallBack?.onInboxError(
                        ErrorFactory.create(
                            InboxErrorCode.INBOX_EXTERNAL_ID_NO_REGISTERED
                        )
                    )
                }
            } else {
                apiCallBack?.onInboxError(
                    ErrorFactory.create(
                        InboxErrorCode.INBOX_BAD_REQUEST
                    )
                )
            }
        } catch (e: java.lang.Exception) {
            // This catch covers only the synchronous part of the request; errors that come back
            // from the server arrive through the callbacks above.
            apiCallBack?.onInboxError(ErrorFactory.create(
                InboxErrorCode.INBOX_GENERAL_ERROR, "modifyStatusFromNotification: ${e.localizedMessage}"
            ))
        }
    }


}
