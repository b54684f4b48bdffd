/*
 * Stand-in for the Firebase Cloud Messaging client's service (com.google.firebase.messaging.FirebaseMessagingService).
 * The FCM host starts it with an intent: ACTION_MESSAGING_EVENT carries a push's data as string extras and reaches
 * onMessageReceived, ACTION_NEW_TOKEN carries EXTRA_TOKEN and reaches onNewToken.
 */
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Callbacks run on the calling thread, where Firebase uses a background thread; non-string
        // extras become empty strings.
        when (intent?.action) {
            ACTION_MESSAGING_EVENT -> onMessageReceived(RemoteMessage(intent.extras?.let { extras ->
                extras.keySet().associateWith { extras.getString(it) ?: "" }
            } ?: emptyMap()))
            ACTION_NEW_TOKEN -> intent.getStringExtra(EXTRA_TOKEN)?.let { onNewToken(it) }
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    companion object {
        const val ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT"
        const val ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN"
        const val EXTRA_TOKEN = "token"
    }
}
