package com.oblazo.android.inapp.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import inappcore.InAppManager
import sdk.config.SdkConfig

class InAppBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context is ignored; otherwise the in-app manager starts with a default SdkConfig.
        context?.let {
            val config = SdkConfig()
            InAppManager.initialize(context, config)
        }
    }
}
