/*
 * Adapts the generic ApiCallback into a customer-field result. Errors are forwarded to
 * onMessageReceived, and on success the customerField JSON array becomes a list of CustomerField
 * objects for onCustomerFieldsLoaded.
 */
package app.inapp.callback

import android.content.Context
import api.ApiCallback
import app.inapp.view.CustomerField
import app.push2.ErrorModel
import org.json.JSONObject

abstract class CustomerFieldsCallback(private val context: Context) : ApiCallback() {

    abstract fun onCustomerFieldsLoaded(customerFields: ArrayList<CustomerField>)
    abstract fun onMessageReceived(errorModel: ErrorModel?)

    override fun onError(errorModel: ErrorModel?) {
        onMessageReceived(errorModel)
    }

    /**
     * A null response still reaches onCustomerFieldsLoaded, with an empty list. Each name is
     * wrapped with a null second argument. getJSONArray throws JSONException when customerField is
     * missing or is not an array.
     */
    override fun onSuccess(jsonObject: JSONObject?) {
        val customerArray = ArrayList<CustomerField>()
        if (jsonObject != null) {
            val fieldArray = jsonObject.getJSONArray("customerField")
            val fieldSize = fieldArray.length()
            for (item in 0 until fieldSize) {
                val fieldName = fieldArray.getString(item)
                val customerField = CustomerField(fieldName, null)
                customerArray.add(customerField)
            }
        }
        onCustomerFieldsLoaded(customerArray)
    }
}
