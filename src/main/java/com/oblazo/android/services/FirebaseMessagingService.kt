/*
 * Turns each Firebase Cloud Messaging data message into a system notification, and stores every
 * refreshed token in PushPreferences. A message is parsed into a PushMessage. It is dropped when
 * it has no appKey or is silent. Otherwise it becomes a notification on one fixed channel, with
 * pending intents for the tap and for each button.
 */
package com.oblazo.android.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import app.push.PushMessage
import app.support.IntentUtils
import com.google.firebase.messaging.RemoteMessage
import obvilix.PushPreferences
import org.json.JSONObject

/**
 * The SDK's messaging service: stores a new token, and shows a received push as a notification
 * unless it is silent. The push's action opens on a tap, each button's action on its button.
 */
open class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        PushPreferences.setPushToken(this, token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val json = JSONObject(remoteMessage.data)
        // A data map without an appKey entry never produces a notification.
        if (!json.has("appKey")) return
        val push = PushMessage(this, json)
        if (push.silent) return

        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing, so repeating this for each
            // message only ensures the channel exists before notify.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Icons fall back in order: the push's named drawable, then the app's icon, then a
        // platform icon. getIdentifier answers 0 for an unknown name, and takeUnless turns that 0
        // into null.
        val icon = push.icon?.let { resources.getIdentifier(it, "drawable", packageName) }.takeUnless { it == 0 }
            ?: applicationInfo.icon.takeUnless { it == 0 } ?: android.R.drawable.ic_dialog_info
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(icon)
            .setContentTitle(push.title)
            .setContentText(push.body)
            .setAutoCancel(true)
        push.action?.toIntent(this)?.let { builder.setContentIntent(pendingIntent(it, 0)) }
        push.buttons?.forEachIndexed { index, button ->
            val intent = button.action?.toIntent(this)
            // The tap uses request code 0 and the buttons use index+1. Otherwise intents that
            // differ only in extras would share one PendingIntent, and FLAG_UPDATE_CURRENT would
            // let the later extras replace the earlier ones.
            builder.addAction(0, button.label, intent?.let { pendingIntent(it, index + 1) })
        }
        // Notifying again with the same pushId replaces the notification already shown instead of
        // adding a second one.
        manager.notify(push.pushId, builder.build())
    }

    private fun pendingIntent(intent: Intent, requestCode: Int): PendingIntent =
        PendingIntent.getActivity(this, requestCode, intent, IntentUtils.withMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT))

    companion object {
        const val CHANNEL_ID = "oblazo_push"
        private const val CHANNEL_NAME = "Push notifications"
    }
}
