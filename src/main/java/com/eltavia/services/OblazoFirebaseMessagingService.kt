/*
 * Forwards each incoming push payload, converted to JSON, to the listener held by EltaViaModule,
 * and refreshes the push subscription through PushTokenManager when a new token arrives.
 */
package com.eltavia.services

import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.oblazo.android.services.FirebaseMessagingService
import com.oblazo.reactnative.EltaViaModule
import org.json.JSONObject
import obvilix.PushTokenManager

class OblazoFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        fun refreshSubscription(context: Context) {
            PushTokenManager.refreshToken(context)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        val data = JSONObject(remoteMessage.data)
        // When no listener is registered, the safe call skips delivery and the message is dropped.
        EltaViaModule.listener?.onMessageReceived(data)
    }

    override fun onNewToken(token: String) {
        refreshSubscription(this)
        super.onNewToken(token)
    }
}
