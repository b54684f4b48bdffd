package com.oblazo.android.inapp.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.support.Preferences
import inappcore.InAppManager
import oblazo.receiver.AlarmReceiver
import sdk.config.SdkConfig

class InAppBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context is ignored; otherwise the in-app manager starts with a default SdkConfig,
        // and a registered device gets its periodic alarms back.
        context?.let {
            val config = SdkConfig()
            InAppManager.initialize(context, config)
            if (Preferences.getDeviceId(context) != null) AlarmReceiver.schedule(context)
        }
    }
}
