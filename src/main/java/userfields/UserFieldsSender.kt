package userfields

import android.content.Context
import app.inapp.callback.CustomerFieldsCallback
import app.inapp.callback.InAppMessageCallback
import app.push2.MessageType
import requests.InAppRequests
import org.json.JSONObject
import tracking.QueryBuilder

/**
 * UserFieldsSender.
 *
 * Clase para el envío de fields personalizados del usuario.
 *
 */
object UserFieldsSender {
    /**
     * updateFields.
     *
     * Se generan los fields personalizados para actualizar desde la app.
     *
     * @param context Application Context
     * @param fieldNames ArrayList de fields
     * @param listener InAppMessageCallback
     */
    fun updateFields(
        context: Context,
        fieldNames: ArrayList<String>,
        listener: InAppMessageCallback?
    ) {
        // Each call builds a fresh QueryBuilder from the context, so field names, channel or
        // extras never carry over between requests.
        val query = QueryBuilder(context)
        query.setFieldNames(fieldNames)
        InAppRequests.updateFields(query, listener)
    }

    /**
     * resetFields.
     *
     * Se generan los fields personalizados para resetear desde la app.
     *
     * @param context Application Context
     * @param listener InAppMessageCallback
     */
    fun resetFields(context: Context, listener: InAppMessageCallback?) {
        // No field names are set, so the reset query carries only what QueryBuilder takes from the
        // context.
        val query = QueryBuilder(context)
        InAppRequests.resetFields(query, listener)
    }

    /**
     * fetchFields.
     *
     * Se obtienen todos los fields del usuario.
     *
     * @param context Application Context
     * @param fieldNames ArrayList de fields
     * @param listener CustomerFieldsCallback
     */
    fun fetchFields(
        context: Context,
        fieldNames: ArrayList<String>?,
        listener: CustomerFieldsCallback?
    ) {
        val query = QueryBuilder(context)
        // A null list leaves field names unset, while an empty list is still set on the query.
        if (fieldNames != null) {
            query.setFieldNames(fieldNames)
        }
        InAppRequests.getFields(query, listener)
    }

    /**
     * subscribeChannel.
     *
     * Se subscribe el usuario desde la app a un channel.
     *
     * @param context Application Context
     * @param channel Tipo de channel
     * @param listener InAppMessageCallback
     */
    fun subscribeChannel(context: Context, channel: MessageType, listener: InAppMessageCallback?) {
        val query = QueryBuilder(context)
        // The channel must be on the query before it is handed over, since the same query object
        // is passed on.
        query.setChannel(channel)
        InAppRequests.subscribeChannel(query, listener)
    }

    /**
     * unsubscribeChannel.
     *
     * Se desubscribe el usuario desde la app a un channel.
     *
     * @param context Application Context
     * @param channel Tipo de channel
     * @param listener InAppMessageCallback
     */
    fun unsubscribeChannel(context: Context, channel: MessageType, listener: InAppMessageCallback?) {
        val query = QueryBuilder(context)
        query.setChannel(channel)
        InAppRequests.unsubscribeChannel(query, listener)
    }

    /**
     * sendCustomFields.
     *
     * Se envían fields personalizados del usuario desde la app.
     *
     * @param context Application Context
     * @param fields Objeto JsonObject de fields
     * @param listener InAppMessageCallback
     */
    fun sendCustomFields(context: Context, fields: JSONObject, listener: InAppMessageCallback?) {
        val query = QueryBuilder(context)
        // The whole JSONObject is set as extras as given, with no filtering of its keys here.
        query.setExtras(fields)
        InAppRequests.sendCustomFields(query, listener)
    }
}
