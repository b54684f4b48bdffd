/*
 * Setters store the inbox paging, date, status and sending-id values. Each getter builds a new
 * body from whatever is set at that moment and leaves unset fields out. Values stay on the object
 * after a getter runs, so a later getter reuses them.
 */
package request

import android.content.Context
import app.inbox.MessageStatus
import org.json.JSONArray

/**
 * The inbox's notification requests: a page of the inbox with its filters, one notification by
 * sending id, and status changes of one or several notifications.
 */
class PushRequest(context: Context) : RequestBuilder(context) {
    private var numPage: Int? = null
    private var pageSize: Int? = null
    private var dateFrom: String? = null
    private var dateTo: String? = null
    private var statusList: Array<MessageStatus>? = null
    private var sendingIds: ArrayList<Int>? = null
    private var status: String? = null
    private var sending: Int? = null

    /** The notification of the single-notification requests, which goes into their path. */
    val sendingId: Int? get() = sending

    fun setNumPage(numPage: Int) { this.numPage = numPage }
    fun setPageSize(pageSize: Int) { this.pageSize = pageSize }
    fun setDateFrom(dateFrom: String) { this.dateFrom = dateFrom }
    fun setDateTo(dateTo: String) { this.dateTo = dateTo }
    fun setStatusList(statusList: Array<MessageStatus>) { this.statusList = statusList }
    fun setSendingIds(sendingIds: ArrayList<Int>) { this.sendingIds = sendingIds }
    fun setStatus(status: String) { this.status = status }
    fun setSendingId(sendingId: Int) { this.sending = sendingId }

    /**
     * Statuses become a JSON array of each MessageStatus's status value. An unset page, size, date
     * or list leaves its key out of the body.
     */
    val postNotificationRequest: RequestBuilder
        get() = body("numPage" to numPage, "pageSize" to pageSize, "dateFrom" to dateFrom, "dateTo" to dateTo,
            "status" to statusList?.let { list -> JSONArray(list.map { it.status }) })

    val postNotificationStatusRequest: RequestBuilder get() = body("sendingId" to sending)

    /**
     * One status applies to every id: ids 3 and 7 with one status go as sendingIds [3,7], with
     * that status beside them.
     */
    val putNotificationRequest: RequestBuilder
        get() = body("sendingIds" to sendingIds?.let { JSONArray(it) }, "status" to status)

    val putNotificationStatusRequest: RequestBuilder get() = body("status" to status)
}
