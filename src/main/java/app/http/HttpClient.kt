/*
 * Every method funnels into send. It prepares the token, query and body on the caller's thread,
 * then runs the connection on one executor shared by all instances, so requests go out strictly in
 * submission order. The outcome reaches the callback on the worker thread: onResponse for any HTTP
 * status, including errors, or onFailure for an exception.
 */
package app.http

import app.response.ResponseCallback
import app.response.WebhookResponseCallback
import app.support.Preferences
import request.RequestBuilder
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Sends requests off the caller's thread, one at a time, with HttpURLConnection. The query's values
 * are URL-encoded and the body is the request's params as JSON; the stored auth token goes along
 * as a bearer token, except on postWithAuth, the call that obtains one.
 */
open class HttpClient {

    fun post(url: String, request: RequestBuilder, callback: ResponseCallback) =
        send("POST", url, request, callback, true)

    fun put(url: String, request: RequestBuilder, callback: ResponseCallback) =
        send("PUT", url, request, callback, true)

    fun postWithAuth(url: String, request: RequestBuilder, callback: WebhookResponseCallback) =
        send("POST", url, request, callback, false)

    fun get(url: String, request: RequestBuilder, callback: ResponseCallback) =
        send("GET", url, request, callback, true)

    fun delete(url: String, request: RequestBuilder, callback: ResponseCallback) =
        send("DELETE", url, request, callback, true)

    protected fun send(method: String, url: String, request: RequestBuilder, callback: ResponseCallback, withToken: Boolean) {
        // Read before queueing, so a request uses the token stored when it was sent, not when it
        // runs.
        val token = if (withToken) Preferences.getAuthToken(request.context) else null
        // Only values are encoded; keys stay as written and empty pairs are dropped, and a value
        // is everything after the first '='. For "q=a b&&k=x=y&f", the query becomes
        // "q=a+b&k=x%3Dy&f=".
        val query = request.query?.split("&")?.filter { it.isNotEmpty() }?.joinToString("&") {
            it.substringBefore("=") + "=" + URLEncoder.encode(it.substringAfter("=", ""), "UTF-8")
        }
        val body = request.params?.toString()
        executor.execute {
            try {
                val connection = URL(if (query.isNullOrEmpty()) url else "$url?$query").openConnection() as HttpURLConnection
                connection.requestMethod = method
                connection.connectTimeout = TIMEOUT
                connection.readTimeout = TIMEOUT
                connection.setRequestProperty("Accept", "application/json")
                if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
                // A GET never carries a body, even when params are set.
                if (body != null && method != "GET") {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val status = connection.responseCode
                // Statuses of 400 and above are read from errorStream; a missing stream gives an
                // empty body.
                val stream = if (status < 400) connection.inputStream else connection.errorStream
                callback.onResponse(status, stream?.bufferedReader()?.use { it.readText() } ?: "")
                connection.disconnect()
            } catch (e: Exception) {
                callback.onFailure(e)
            }
        }
    }

    companion object {
        private const val TIMEOUT = 15000
        /**
         * One worker thread for the whole process, so a slow request delays every later one, for
         * up to the 15-second connect and read timeouts.
         */
        private val executor = Executors.newSingleThreadExecutor()
    }
}
