package intents

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.fentetec.mobile.sdk.NotificationBundle
import com.fentetec.mobile.sdk.NotificationCategory
import com.fentetec.mobile.sdk.NotificationTapActivity
import com.fentetec.mobile.sdk.NotificationTapReceiver

/** Intents of SDK pushes: the app's launch intent, and the taps that NotificationActionHandler handles. */
class IntentFactory {
    companion object {
        @JvmStatic
        fun createMessageIntent(context: Context, extras: Bundle): Intent? =
            context.packageManager.getLaunchIntentForPackage(context.packageName)?.putExtras(extras)

        /** From Android 12 a tap that opens an activity goes straight to one, which hands it on. */
        @JvmStatic
        fun createActionIntent(context: Context, extras: Bundle, action: NotificationCategory.Action?): Intent =
            Intent(context, NotificationTapActivity::class.java).putExtras(extras)
                .setAction(if (action == null) "com.fentetec.mobile.sdk.NOTIFICATION_TAPPED" else "com.fentetec.mobile.sdk.NOTIFICATION_ACTION_TAPPED")
                .putExtra("action_title", action?.title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        @JvmStatic
        fun createBroadcastIntent(context: Context, bundle: NotificationBundle, action: String): Intent =
            Intent(context, NotificationTapReceiver::class.java).setAction(action).putExtras(bundle.data)
    }
}
