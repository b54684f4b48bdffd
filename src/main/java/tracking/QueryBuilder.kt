/*
 * Builds a request's query string and JSON params from customer and device ids, which are read
 * from Preferences once at construction, plus a channel, field names and extras set through the
 * setters. Setters change only stored state. A with... method must be called afterwards to write
 * the inherited query and params, and it returns the builder for chaining. A later with... call
 * overwrites what an earlier one wrote.
 */
package tracking

import android.content.Context
import app.push2.MessageType
import request.RequestBuilder
import app.support.Preferences
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Creates a builder for building the request
 */

class QueryBuilder(context: Context) : RequestBuilder(context) {

    private var link: String? = null
    private var channel: MessageType? = null

    private var fieldNames: ArrayList<String>? = null
    private var extras: JSONObject? = null

    private var customerId: String? = null
    private var deviceId: String? = null

    init {
        customerId = Preferences.getExternalId(context)
        deviceId = Preferences.getDeviceId(context)
        this.context = context
    }

    /**
     * Builds the params JsonObject of the Request
     * @return the params as JsonObject
     */
    private fun buildParams() : JSONObject {


        var params : JSONObject = JSONObject()

        try {

            // Customer id, channel and device id are added only when a channel is set, and the
            // device id is skipped when it is null.
            if (channel != null) {
                params.put("customerId", customerId)
                params.put("channel", channel!!.type)
                if (deviceId != null)
                    params.put("deviceId", deviceId)
            }

            params.put("link", link)

            // extras, when set, replace the built params entirely
            if (extras != null) params = extras as JSONObject

        } catch (ex: JSONException) {
            // On a JSONException the params built up to that point are still returned.
            ex.printStackTrace()
        }


        return params

    }

    /**
     * With no field names set, the result is {"fields":[]}; ["a","b"] gives {"fields":["a","b"]}.
     */
    private fun fieldNamesJson() : JSONObject {

        var fields = JSONObject()

        var array = JSONArray()

        try {
            if (fieldNames != null) {
                for (i in 0 until fieldNames!!.size) {
                    array.put(fieldNames!![i])
                }
            }

            fields.put("fields", array)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }

        return fields
    }

    private fun  buildQuery(): String {

        var query : String = ""

        // When customerId is null this adds nothing, so a query with field names begins with
        // "&fieldNames=".
        query += customerQuery()

        if (fieldNames != null) {
            val fieldNamesSize = fieldNames!!.size
            var queryParams = ""
            // Joins the names with commas and no trailing comma, so ["a","b","c"] gives "a,b,c".
            for ((counter, i) in (0..fieldNamesSize - 1).withIndex())
                queryParams += fieldNames!![i] + if (fieldNamesSize == counter + 1) "" else ","

            query += "&fieldNames=$queryParams"
        }

        if (extras != null) {
            // The extras are inserted as their JSON text, without URL encoding.
            query += "&fields=$extras"
        }

         return query
    }

    private fun customerQuery() : String {
        return if (customerId != null) "customerId=${customerId!!}" else  ""
    }

    fun withCustomerAndFields(): RequestBuilder {
        query = customerQuery()
        params = fieldNamesJson()
        return  this
    }

    fun withQuery(): RequestBuilder {
        query = buildQuery()
        return this
    }

    fun withCustomerId(): RequestBuilder {
        query = customerQuery()
        return this
    }

    fun withParams(): RequestBuilder {
        params = buildParams()
        return this
    }

    fun withCustomerAndParams(): RequestBuilder {
        query = customerQuery()
        params = buildParams()
        return this
    }

    fun setChannel(channel: MessageType?) {
        this.channel = channel
    }

    fun setFieldNames(fieldNames: ArrayList<String>?) {
        this.fieldNames = fieldNames
    }

    fun setExtras(extras: JSONObject?) {
        this.extras = extras
    }


}
