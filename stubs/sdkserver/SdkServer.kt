/*
 * Stand-in for the SDK's servers, which cannot be reached from here: one HTTP server on the JDK's
 * com.sun.net.httpserver, on 127.0.0.1 with a free port, keeping its state in memory and computing every answer from
 * what it was sent and what it holds. Tests and the example start it and point the SDK at url (Preferences.setApiURL).
 *
 * Device API: POST /device registers a device (its DeviceInfo JSON with the app key) and answers
 * {deviceId, enabled, externalApps}; PUT /device/{deviceId} updates it; POST /device/{deviceId}/location records a
 * location or Wi-Fi change.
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
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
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
            match.first.handler(Call(match.second.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, query,
                if (text.isBlank()) JSONObject() else JSONObject(text), token))
        }
        val bytes = answer.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", if (answer.body is String) "text/plain" else "application/json")
        exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    override fun close() = server.stop(0)
}
