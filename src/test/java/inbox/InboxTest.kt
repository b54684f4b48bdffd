/*
 * Exercises the inbox client against a local SdkServer that holds notifications per device. seed
 * puts JSON notifications on the server, and each test fetches through Inbox and reads the results
 * from callbacks. messages() stores the delivered Inbox in a field and error codes in errors.
 * fetch() clears the field and waits for either one, so a failed fetch surfaces its codes. The
 * tests cover page parsing, error codes for missing data or network, filtered paging and its
 * in-flight guard, status counters and edits, staleness by last access, and webhook token renewal
 * on a 401.
 */
package inbox

import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import app.inbox.InboxMessage
import app.inbox.InboxStats
import app.inbox.MessageStatus
import app.inbox.callback.ErrorInboxCallback
import app.inbox.callback.InboxItemCallback
import app.inbox.callback.InboxListCallback
import app.inbox.callback.MessageInboxCallback
import app.inbox.callback.ResponseInboxCallback
import app.push2.PushAction
import app.support.Preferences
import common.InboxAuthListener
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkserver.SdkServer
import testing.settle
import testing.waitUntil

@RunWith(RobolectricTestRunner::class)
class InboxTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = SdkServer()
    private val device = "device-0001"
    /**
     * Collects codes from every callback type. Tests assert the exact list, so an unexpected error
     * shows up as an extra entry.
     */
    private val errors = mutableListOf<Int?>()
    private var inbox: Inbox? = null

    /**
     * Binds the callback to ctx, which matters in the auth tests, where ctx is an AuthContext.
     */
    private fun messages(ctx: Context = context) = object : MessageInboxCallback(ctx) {
        override fun onMessage(inbox: Inbox) { this@InboxTest.inbox = inbox }
        override fun onError(code: Int, message: String?, description: String?) { errors += code }
    }

    private fun notification(sendingId: Int, sentAt: String, status: String = "sent") = JSONObject()
        .put("id", "n$sendingId").put("externalId", "external-id-1").put("sentAt", sentAt).put("status", status)
        .put("sendingId", sendingId).put("campaignId", 100 + sendingId)
        .put("category", JSONObject().put("ID", 1).put("CODE", "news").put("name", "News"))
        .put("message", JSONObject().put("id", sendingId).put("title", "Title $sendingId").put("body", "Body $sendingId")
            .put("action", JSONObject().put("type", "url").put("url", "https://a.example/$sendingId"))
            .put("buttons", JSONArray().put(JSONObject().put("label", "Open").put("action", JSONObject().put("type", "app")))))

    private fun seed(vararg items: JSONObject) = items.forEach { server.addNotification(device, it) }

    @Before
    fun configure() {
        Preferences.setInboxApiURL(context, server.url)
        Preferences.setAppKey(context, "app-key-1")
        Preferences.setDeviceId(context, device)
        Preferences.setExternalId(context, "external-id-1")
    }

    @After
    fun stop() = server.close()

    /**
     * Clearing inbox first keeps a result from an earlier call from satisfying the wait.
     */
    private fun fetch(ctx: Context = context): Inbox {
        inbox = null
        Inbox.getInbox(ctx, messages(ctx))
        waitUntil { inbox != null || errors.isNotEmpty() }
        return inbox ?: throw AssertionError("errors $errors")
    }

    @Test
    fun getInboxParsesThePage() {
        seed(notification(1, "2026-01-01T10:00:00Z"), notification(2, "2026-01-02T10:00:00Z", "click"), notification(3, "2026-01-03T10:00:00Z"))
        val inbox = fetch()
        assertEquals(3, inbox.count)
        // getInbox uses page size 20 and page 0, and lastAccess starts at the epoch on the first
        // fetch.
        assertEquals(20, inbox.pageSize)
        assertEquals(0, inbox.numPage)
        assertEquals("1970-01-01T00:00:00Z", inbox.lastAccess)
        // Messages come newest first by sentAt, so index 0 is sendingId 3 and index 1 is the
        // clicked sendingId 2.
        val newest = inbox.messages!![0]
        assertEquals(3, newest.sendingId)
        assertEquals("sent", newest.status)
        assertEquals("news", newest.category!!.code)
        assertEquals("Title 3", newest.message!!.title)
        assertEquals("Body 3", newest.message!!.body)
        assertEquals("https://a.example/3", newest.message!!.action!!.url)
        assertEquals(PushAction.ActionType.APP, newest.message!!.buttons!![0].action!!.type)
        assertEquals("click", inbox.messages!![1].status)
    }

    @Test
    fun inboxErrors() {
        // Nothing is seeded, and the reply is reported as 3011.
        Inbox.getInbox(context, messages())
        waitUntil { errors.isNotEmpty() }
        assertEquals(listOf<Int?>(3011), errors) // empty inbox

        errors.clear()
        // This check is synchronous: 3003 is already in errors when getInbox returns.
        Preferences.setExternalId(context, null)
        Inbox.getInbox(context, messages())
        assertEquals(listOf<Int?>(3003), errors)

        errors.clear()
        // With no active network, 3604 is also reported before getInbox returns.
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        Inbox.getInbox(context, messages())
        assertEquals(listOf<Int?>(3604), errors)
    }

    @Test
    fun filtersCarryToTheNextPage() {
        seed(notification(1, "2026-01-01T10:00:00Z"), notification(2, "2026-01-02T10:00:00Z", "click"),
            notification(3, "2026-01-03T10:00:00Z"), notification(4, "2026-01-04T10:00:00Z"),
            notification(5, "2026-01-05T10:00:00Z"), notification(6, "2026-02-01T10:00:00Z"))
        // The request asks for page 0, size 2, January only, status SENT. Notification 2 (click)
        // and notification 6 (February) drop out, leaving 1, 3, 4 and 5, so count is 4 and the
        // first page holds 5 and 4.
        Inbox.getInboxFiltered(context, 0, 2, "2026-01-01T00:00:00Z", "2026-01-31T00:00:00Z", arrayOf(MessageStatus.SENT), messages())
        waitUntil { inbox != null }
        val first = inbox!!
        assertEquals(4, first.count)
        assertEquals(listOf(5, 4), first.messages!!.map { it.sendingId })

        val pages = mutableListOf<List<Int>>()
        val listCallback = object : InboxListCallback(context) {
            override fun onList(inbox: Inbox, items: ArrayList<InboxMessage>?) {
                pages += items!!.map { it.sendingId }
                // Throwing from onList checks that a failing host handler is reported as 3600 and
                // still ends the request.
                throw IllegalStateException("the host's handler fails")
            }
            override fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?) { errors += errorId }
        }
        first.getNextPage(context, listCallback)
        first.getNextPage(context, listCallback) // still requesting: nothing happens
        waitUntil { pages.isNotEmpty() }
        settle()
        // The next page keeps the filters and gives 3 and 1. It is appended to first.messages even
        // though the handler threw.
        assertEquals(listOf(listOf(3, 1)), pages)
        assertEquals(listOf(5, 4, 3, 1), first.messages!!.map { it.sendingId })
        assertEquals(listOf<Int?>(3600), errors)

        // the failed merge ended the request, so the next call runs: past the last page
        first.getNextPage(context, listCallback)
        // Two pages of two are already loaded and count is 4, so the next page is refused with
        // 3011 before the call returns.
        assertEquals(listOf<Int?>(3600, 3011), errors)

        // a request without filters pages without the earlier ones
        inbox = null
        // Unfiltered, all six notifications count. Page 1 of size 2 follows 6 and 5 with 4 and 3,
        // so no filter from the earlier request carried over.
        Inbox.getInboxFiltered(context, 0, 2, null, null, null, messages())
        waitUntil { inbox != null }
        val plain = inbox!!
        plain.getNextPage(context, listCallback)
        waitUntil { pages.size == 2 }
        assertEquals(listOf(6, 5, 4, 3), plain.messages!!.map { it.sendingId })
    }

    @Test
    fun countersAndStatusChanges() {
        seed(notification(1, "2026-01-01T10:00:00Z"), notification(2, "2026-01-02T10:00:00Z"), notification(3, "2026-01-03T10:00:00Z", "click"))
        var stats: InboxStats? = null
        val statsCallback = object : ResponseInboxCallback(context) {
            override fun onResponse(inboxStats: InboxStats?) { stats = inboxStats }
            override fun onError(code: Int, message: String?, description: String?) { errors += code }
        }
        Inbox.getMessagesCount(context, statsCallback)
        waitUntil { stats != null }
        // The seed has two sent and one clicked, so the counters are sent 2, click 1, deleted 0
        // and unread 2.
        assertEquals(listOf(2, 1, 0, 2), listOf(stats!!.sent, stats!!.click, stats!!.deleted, stats!!.unread!!.count))

        val inbox = fetch()
        var item: InboxMessage? = null
        val itemCallback = object : InboxItemCallback(context) {
            override fun onItem(inboxMessage: InboxMessage?) { item = inboxMessage }
            override fun onError(code: Int, message: String?, description: String?) { errors += code }
        }
        // The lookup is by sendingId 2, and the reply carries the server id n2.
        inbox.getInfoFromNotification(context, 2, itemCallback)
        waitUntil { item != null }
        assertEquals("n2", item!!.id)
        assertFalse(item!!.stale)

        item = null
        // Changing sendingId 1 to click also updates the server record, which is the first one
        // stored for the device.
        inbox.modifyStatusFromNotification(context, 1, MessageStatus.CLICK, itemCallback)
        waitUntil { item != null }
        assertEquals("click", item!!.status)
        assertEquals("click", server.notifications.getValue(device)[0].getString("status"))

        var completed = false
        // The bulk edit reports success only through onComplete, and any failure through onError.
        inbox.editNotifications(context, arrayListOf(2, 3), MessageStatus.DELETED, object : ErrorInboxCallback(context) {
            override fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?) { errors += errorId }
            override fun onComplete() { completed = true }
        })
        waitUntil { completed }
        stats = null
        Inbox.getMessagesCount(context, statsCallback)
        waitUntil { stats != null }
        // After the edits, 1 is clicked and 2 and 3 are deleted, giving sent 0, click 1, deleted 2
        // and unread 0.
        assertEquals(listOf(0, 1, 2, 0), listOf(stats!!.sent, stats!!.click, stats!!.deleted, stats!!.unread!!.count))
        assertTrue(errors.isEmpty())

        // a message sent before the last access is stale
        Thread.sleep(1100)
        val later = fetch()
        item = null
        later.getInfoFromNotification(context, 2, itemCallback)
        waitUntil { item != null }
        assertTrue(item!!.stale)
    }

    /**
     * A context that is also an InboxAuthListener supplies the JSON posted to the webhook when a
     * token is needed.
     */
    class AuthContext(base: Context) : ContextWrapper(base), InboxAuthListener {
        override fun getAuthJson(): JSONObject = JSONObject().put("user", "u-1")
    }

    @Test
    fun webhookTokenIsFetchedOnA401AndTheRequestRetried() {
        seed(notification(1, "2026-01-01T10:00:00Z"))
        // The server now demands a token. Webhook mode makes the client obtain one using the auth
        // JSON from the context.
        server.inboxAuth = true
        Preferences.setInboxAuthMode(context, "webhook")
        // The first request meets a 401, posts {"user":"u-1"} to the webhook once, stores the
        // issued token and retries, so a single fetch still yields the inbox.
        val inbox = fetch(AuthContext(context))
        assertEquals(1, inbox.count)
        assertEquals("u-1", server.webhookPayloads.single().getString("user"))
        assertTrue(Preferences.getAuthToken(context) in server.issuedTokens)

        // The plain application context is not an InboxAuthListener, and this call has reported
        // 3600 by the time it returns.
        Inbox.getInbox(context, messages())
        assertEquals(listOf<Int?>(3600), errors)

        // a next page that meets a 401 takes a new token and is retried; a call meanwhile does nothing
        seed(notification(2, "2026-01-02T10:00:00Z"), notification(3, "2026-01-03T10:00:00Z"))
        this.inbox = null
        // A page size of 1 makes the next page a separate request, and the first page holds
        // sendingId 3.
        Inbox.getInboxFiltered(AuthContext(context), 0, 1, null, null, null, messages())
        waitUntil { this.inbox != null }
        val paged = this.inbox!!
        val token = Preferences.getAuthToken(context)
        // Clearing the server's issued tokens makes it reject the stored one, which forces the
        // next page through renewal.
        server.issuedTokens.clear()
        var lists = 0
        val listCallback = object : InboxListCallback(context) {
            override fun onList(inbox: Inbox, items: ArrayList<InboxMessage>?) { lists++ }
            override fun onError(errorId: Int?, errorMessage: String?, descriptionMessage: String?) { errors += errorId }
        }
        paged.getNextPage(AuthContext(context), listCallback)
        waitUntil { Preferences.getAuthToken(context) != token }
        // This call comes while the first request is still being renewed. The duplicate-free id
        // list below shows it added no second copy of the page.
        paged.getNextPage(AuthContext(context), listCallback)
        waitUntil { lists > 0 }
        settle()
        val ids = paged.messages!!.map { it.sendingId }
        assertEquals(ids.distinct(), ids)
        // Page 0 gave 3, and the retried page gave 2.
        assertEquals(listOf(3, 2), ids.take(2))
    }
}
