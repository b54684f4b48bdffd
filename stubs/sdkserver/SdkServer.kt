/*
 * Stand-in for the SDK's servers, which cannot be reached from here: one HTTP server on the JDK's
 * com.sun.net.httpserver, on 127.0.0.1 with a free port, keeping its state in memory and computing every answer from
 * what it was sent and what it holds. Tests and the example start it and point the SDK at url (Preferences.setApiURL).
 *
 * Device API: POST /device registers a device (its DeviceInfo JSON with the app key) and answers
 * {deviceId, enabled, externalApps}; PUT /device/{deviceId} updates it; POST /device/{deviceId}/location records a
 * location or Wi-Fi change.
 *
 * Inbox API (a device's notifications, identified by the deviceId in the body): POST /notification answers a page
 * with the date and status filters, POST /counters the counts by status and the unread since the last access,
 * POST and PUT /notification/{sendingId} read and change one notification, PUT /notification changes several,
 * POST /auth/webhook issues a token for the payload it is sent. With inboxAuth on, the other inbox endpoints answer
 * 401 unless the request carries an issued token.
 *
 * In-app API: GET /inapp/{code} answers an in-app a test seeded (404 for an unknown code), POST
 * /inapp/{code}/statistics records an action's statistic, GET /pages/{name} serves seeded content pages, and GET,
 * POST and DELETE /device/{deviceId}/topics read and change a device's topics. User fields and channels of a
 * customer (the customerId query): PUT, POST, GET and DELETE /customer/fields, POST and DELETE /customer/channels.
 */
package sdkserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class SdkServer : AutoCloseable {

    /** One request: the path's groups, the decoded query, the JSON body and the bearer token, if any. */
    class Call(val groups: List<String>, val query: Map<String, String>, val body: JSONObject, val token: String?)

    class Answer(val status: Int, val body: Any)

    private class Route(val method: String, val path: Regex, val handler: (Call) -> Answer)

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val routes = mutableListOf<Route>()

    val url: String get() = "http://127.0.0.1:${server.address.port}"

    /** Registered devices by id, as last sent, each with the "locations" it reported. */
    val devices = ConcurrentHashMap<String, JSONObject>()

    /** The apps of the same owner that the device API answers as externalApps; a test may add entries. */
    val externalApps = JSONArray()

    /** Inbox notifications by device id, in the inbox API's InboxMessage form; a test seeds them with addNotification. */
    val notifications = ConcurrentHashMap<String, MutableList<JSONObject>>()
    private val lastAccess = ConcurrentHashMap<String, String>()
    private val accessAnswered = ConcurrentHashMap<String, String>()

    /** In-apps by code, as the in-app API answers them; the statistics it was sent; content pages by name. */
    val inApps = ConcurrentHashMap<String, JSONObject>()
    val statistics: MutableList<JSONObject> = java.util.Collections.synchronizedList(mutableListOf())
    val pages = ConcurrentHashMap<String, String>()

    /** Topic names by code; a device's subscriptions are kept on the device as "topics". */
    val topicNames = ConcurrentHashMap<String, String>()

    /** Customers by id: {"fields": {name: value}, "channels": [...]}. */
    val customers = ConcurrentHashMap<String, JSONObject>()

    @Volatile
    var inboxAuth = false
    val issuedTokens: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val webhookPayloads: MutableList<JSONObject> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        route("POST", "/device") { call ->
            if (call.body.optString("appKey").isEmpty()) return@route Answer(400, "appKey missing")
            val id = UUID.randomUUID().toString()
            devices[id] = JSONObject(call.body.toString()).put("deviceId", id).put("locations", JSONArray())
            Answer(200, deviceAnswer(id))
        }
        route("PUT", "/device/([^/]+)") { call ->
            val device = devices[call.groups[0]] ?: return@route Answer(404, "no such device")
            call.body.keys().forEach { device.put(it, call.body.get(it)) }
            Answer(200, deviceAnswer(call.groups[0]))
        }
        route("POST", "/device/([^/]+)/location") { call ->
            val device = devices[call.groups[0]] ?: return@route Answer(404, "no such device")
            val locations = device.getJSONArray("locations").put(call.body)
            Answer(200, JSONObject().put("deviceId", call.groups[0]).put("locations", locations.length()))
        }
        route("POST", "/notification") { call ->
            inbox(call) { device, list ->
                val statuses = call.body.optJSONArray("status")?.let { a -> (0 until a.length()).map { a.getString(it) } }
                val from = call.body.optString("dateFrom")
                val to = call.body.optString("dateTo")
                val matching = list.filter { n ->
                    val sentAt = n.getString("sentAt")
                    (from.isEmpty() || sentAt >= from) && (to.isEmpty() || sentAt <= to) &&
                        (statuses == null || n.getString("status") in statuses)
                }.sortedByDescending { it.getString("sentAt") }
                val numPage = call.body.optInt("numPage", 0)
                val pageSize = call.body.optInt("pageSize", 20)
                if (numPage == 0) accessAnswered[device] = lastAccess.put(device, now()) ?: NEVER
                JSONObject().put("lastAccess", accessAnswered[device] ?: NEVER).put("count", matching.size)
                    .put("pageSize", pageSize).put("numPage", numPage)
                    .put("notifications", JSONArray(matching.drop(numPage * pageSize).take(pageSize)))
            }
        }
        route("POST", "/counters") { call ->
            inbox(call) { device, list ->
                val since = lastAccess[device] ?: NEVER
                fun count(status: String) = list.count { it.getString("status") == status }
                JSONObject().put("sent", count("sent")).put("click", count("click")).put("deleted", count("deleted"))
                    .put("unread", JSONObject().put("lastAccess", since)
                        .put("count", list.count { it.getString("status") == "sent" && it.getString("sentAt") > since }))
            }
        }
        route("POST", "/notification/([0-9]+)") { call ->
            inbox(call) { _, list -> list.firstOrNull { it.getInt("sendingId") == call.groups[0].toInt() } ?: Answer(404, "no such notification") }
        }
        route("PUT", "/notification/([0-9]+)") { call ->
            inbox(call) { _, list ->
                val status = call.body.optString("status")
                val notification = list.firstOrNull { it.getInt("sendingId") == call.groups[0].toInt() }
                when {
                    status !in STATUSES -> Answer(400, "bad status")
                    notification == null -> Answer(404, "no such notification")
                    else -> notification.put("status", status)
                }
            }
        }
        route("PUT", "/notification") { call ->
            inbox(call) { _, list ->
                val status = call.body.optString("status")
                val ids = call.body.optJSONArray("sendingIds") ?: JSONArray()
                if (status !in STATUSES) return@inbox Answer(400, "bad status")
                val changed = list.filter { n -> (0 until ids.length()).any { ids.getInt(it) == n.getInt("sendingId") } }
                changed.forEach { it.put("status", status) }
                JSONObject().put("updated", changed.size)
            }
        }
        route("POST", "/auth/webhook") { call ->
            webhookPayloads.add(call.body.optJSONObject("payload") ?: JSONObject())
            val token = UUID.randomUUID().toString()
            issuedTokens.add(token)
            Answer(200, JSONObject().put("token", token))
        }
        route("GET", "/inapp/([^/]+)") { call -> inApps[call.groups[0]]?.let { Answer(200, it) } ?: Answer(404, "no in-app ${call.groups[0]}") }
        route("POST", "/inapp/([^/]+)/statistics") { call ->
            if (!inApps.containsKey(call.groups[0])) return@route Answer(404, "no in-app ${call.groups[0]}")
            statistics.add(JSONObject(call.body.toString()).put("code", call.groups[0]))
            Answer(200, JSONObject().put("code", call.groups[0]).put("statistics", statistics.count { it.getString("code") == call.groups[0] }))
        }
        route("GET", "/pages/([^/]+)") { call -> pages[call.groups[0]]?.let { Answer(200, it) } ?: Answer(404, "no page") }
        for (method in listOf("GET", "POST", "DELETE")) route(method, "/device/([^/]+)/topics") { call ->
            val device = devices[call.groups[0]] ?: return@route Answer(404, "no such device")
            val subscribed = device.optJSONArray("topics") ?: JSONArray()
            val codes = (0 until subscribed.length()).map { subscribed.getString(it) }.toMutableSet()
            val sent = call.body.optJSONArray("topics") ?: JSONArray()
            val given = (0 until sent.length()).map { sent.getString(it) }
            if (method == "POST") codes += given else if (method == "DELETE") codes -= given.toSet()
            device.put("topics", JSONArray(codes.sorted()))
            Answer(200, JSONObject().put("topics", JSONArray(codes.sorted().map { JSONObject().put("code", it).put("name", topicNames[it] ?: it) })))
        }
        route("PUT", "/customer/fields") { call ->
            customer(call) { it, fields, _ ->
                val names = call.body.optJSONArray("fields") ?: JSONArray()
                (0 until names.length()).forEach { i -> if (!fields.has(names.getString(i))) fields.put(names.getString(i), JSONObject.NULL) }
                it
            }
        }
        route("POST", "/customer/fields") { call ->
            customer(call) { it, fields, _ -> call.body.keys().forEach { key -> fields.put(key, call.body.get(key)) }; it }
        }
        route("DELETE", "/customer/fields") { call -> customer(call) { it, _, _ -> it.put("fields", JSONObject()) } }
        route("GET", "/customer/fields") { call ->
            customer(call) { _, fields, _ ->
                val wanted = call.query["fieldNames"]?.split(",")?.filter { it.isNotEmpty() }
                JSONObject().put("customerField", JSONArray(fields.keys().asSequence().filter { wanted == null || it in wanted }.sorted().toList()))
            }
        }
        route("POST", "/customer/channels") { call ->
            customer(call) { it, _, channels -> if (!channels.contains(call.body.optString("channel"))) it.put("channels", JSONArray(channels + call.body.optString("channel"))); it }
        }
        route("DELETE", "/customer/channels") { call ->
            customer(call) { it, _, channels -> it.put("channels", JSONArray(channels - call.body.optString("channel"))) }
        }
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun addNotification(deviceId: String, notification: JSONObject) {
        notifications.getOrPut(deviceId) { java.util.Collections.synchronizedList(mutableListOf()) }.add(notification)
    }

    /** A customer request: 400 without a customerId, else the answer for that customer, created on first use. */
    private fun customer(call: Call, answer: (JSONObject, JSONObject, List<String>) -> JSONObject): Answer {
        val id = call.query["customerId"]?.takeIf { it.isNotEmpty() } ?: return Answer(400, "customerId missing")
        val customer = customers.getOrPut(id) { JSONObject().put("customerId", id).put("fields", JSONObject()).put("channels", JSONArray()) }
        val channels = customer.getJSONArray("channels").let { a -> (0 until a.length()).map { a.getString(it) } }
        return Answer(200, synchronized(customer) { answer(customer, customer.getJSONObject("fields"), channels) })
    }

    /** An inbox request: 401 without an issued token while inboxAuth is on, else the answer for the sending device. */
    private fun inbox(call: Call, answer: (String, List<JSONObject>) -> Any): Answer {
        if (inboxAuth && (call.token == null || call.token !in issuedTokens)) return Answer(401, "inbox token missing or unknown")
        val device = call.body.optString("deviceId")
        val result = answer(device, notifications[device]?.toList() ?: emptyList())
        return result as? Answer ?: Answer(200, result)
    }

    private fun deviceAnswer(id: String): JSONObject {
        val device = devices.getValue(id)
        return JSONObject().put("deviceId", id).put("enabled", device.optBoolean("enabled")).put("externalApps", externalApps)
    }

    /** Adds an endpoint; a later route for the same method and path takes precedence. */
    fun route(method: String, path: String, handler: (Call) -> Answer) {
        synchronized(routes) { routes.add(0, Route(method, Regex(path), handler)) }
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val match = synchronized(routes) { routes.toList() }.firstNotNullOfOrNull { route ->
            if (route.method != exchange.requestMethod) null else route.path.matchEntire(path)?.let { route to it }
        }
        val answer = if (match == null) Answer(404, "no route for ${exchange.requestMethod} $path") else {
            val text = exchange.requestBody.bufferedReader().use { it.readText() }
            val query = exchange.requestURI.rawQuery?.split("&")?.filter { it.contains("=") }?.associate {
                URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            } ?: emptyMap()
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            try {
                match.first.handler(Call(match.second.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, query,
                    if (text.isBlank()) JSONObject() else JSONObject(text), token))
            } catch (e: Exception) {
                Answer(500, e.toString())
            }
        }
        val bytes = answer.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer.body is String) "text/plain" else "application/json")
        exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)

    companion object {
        private const val NEVER = "1970-01-01T00:00:00Z"
        private val STATUSES = listOf("sent", "click", "deleted")

        fun now(): String = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString()
    }
}
