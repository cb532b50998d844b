package com.fentetec.mobile.sdk

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.fentetec.notify.StateHandler

/** Receives the taps of SDK push notifications and their action buttons. */
class NotificationTapReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        StateHandler.getInstance().notificationActionHandler?.handleIntent(intent)
    }
}

/** The same for taps that open an activity (Android 12 and later); it shows nothing itself. */
class NotificationTapActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StateHandler.getInstance().notificationActionHandler?.handleIntent(intent)
        finish()
    }
}
