/*
 * Sends the customer field and channel calls through one shared HttpClient, to the base URL for
 * the query's context plus /customer/fields or /customer/channels. The QueryBuilder's with methods
 * decide what each call carries. Each answer goes to a ResponseCallback bound to the query's
 * context and the listener, which may be null.
 */
package requests

import app.http.HttpClient
import app.inapp.callback.CustomerFieldsCallback
import app.inapp.callback.InAppMessageCallback
import app.response.ResponseCallback
import app.services.ApiConfig
import tracking.QueryBuilder

/**
 * The user's fields (/customer/fields) and channels (/customer/channels) on the API, the customer
 * named by the query's customerId.
 */
object InAppRequests {
    private val client = HttpClient()

    /**
     * The base URL is looked up on every call rather than kept.
     */
    private fun url(query: QueryBuilder, path: String) = ApiConfig.INSTANCE.getBaseUrl(query.context) + "/customer/" + path

    fun updateFields(query: QueryBuilder, listener: InAppMessageCallback?) =
        client.put(url(query, "fields"), query.withCustomerAndFields(), ResponseCallback(query.context, listener))

    fun resetFields(query: QueryBuilder, listener: InAppMessageCallback?) =
        client.delete(url(query, "fields"), query.withCustomerId(), ResponseCallback(query.context, listener))

    fun getFields(query: QueryBuilder, listener: CustomerFieldsCallback?) =
        client.get(url(query, "fields"), query.withQuery(), ResponseCallback(query.context, listener))

    fun subscribeChannel(query: QueryBuilder, listener: InAppMessageCallback?) =
        client.post(url(query, "channels"), query.withCustomerAndParams(), ResponseCallback(query.context, listener))

    fun unsubscribeChannel(query: QueryBuilder, listener: InAppMessageCallback?) =
        client.delete(url(query, "channels"), query.withCustomerAndParams(), ResponseCallback(query.context, listener))

    fun sendCustomFields(query: QueryBuilder, listener: InAppMessageCallback?) {
        // withQuery runs first and its return value is dropped; the POST body is what withParams
        // returns afterward.
        query.withQuery()
        client.post(url(query, "fields"), query.withParams(), ResponseCallback(query.context, listener))
    }
}
