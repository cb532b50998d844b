package app.fentetec.notify

import android.app.Activity
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.messaging.ApiError
import app.fentetec.data.getMessageForId
import app.ui.click.NotificationClickListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

/**
 * Shows a received message as an in-app view on the activity held in activityRef; the weak
 * reference does not keep that activity alive.
 */
internal class ActivityMessageReceiver : BroadcastReceiver() {

    // Holds a reference to the current activity
    var activityRef: WeakReference<Activity> = WeakReference(null)


    override fun onReceive(context: Context, intent: Intent) {
        // While the cache is disabled, broadcasts are ignored.
        if (!MessageCache.enabled)
            return

        // Get and validate the message ID from extras
        val messageId = intent.getStringExtra(
                "com.fentetec.mobile.sdk.MESSAGE_ID") ?: return

        // Load the message in the SDK's main-thread scope, where the banner is shown
        StateHandler.getInstance().sdkScope.launch(
                CoroutineName("receiver_get_message_for_id")) {
            // Get message
            val result = getMessageForId(messageId)

            // On failure, log error
            result.exceptionOrNull()?.let {
                StateHandler.logger.log(
                        "FentetecMobile",
                        "Failed to load Message for In-App Notification: ${(it as? ApiError)?.code}  ${it.localizedMessage}")
                // Ends only this coroutine; nothing is shown for a failed load.
                return@launch
            }

            // On success, try to display
            result.getOrNull()?.let { message ->
                activityRef.get()?.let { activity ->
                    // Clear any pending notifications before showing the in-app banner
                    val applicationContext = activity.applicationContext
                    (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?)
                            ?.cancelAll()

                    // Only reached while the activity is still referenced; if it has been
                    // collected the message is dropped without being shown.
                    InAppMessageView.Builder(activity).apply {
                        title = message.title
                        text = message.text
                        imageUrl = message.imageUrl
                        // A message without a link opens the message stream (DISPLAY_STREAM)
                        clickListener = {
                            if (message.actionUrl.isNullOrEmpty()) NotificationClickListener(1, it.context, message).onClick(it)
                            else ActionHandler.launchDeepLink(
                                    it.context,
                                    message.actionUrl
                            )
                        }
                        buttonClickListener = {
                            ActionHandler.launchAppReview(it,
                                    applicationContext)
                        }
                        // A null window token means the view is not attached yet; it is retried
                        // once after 100 ms, with no further attempts.
                        InAppMessageView(this).let { view ->
                            if (view.ownerView.windowToken != null) {
                                // Display immediately once the window is attached
                                view.setShown(true)
                            } else {
                                // Otherwise retry after a short delay
                                view.handler.postDelayed({ view.setShown(true) }, 100L)
                            }
                        }
                    }
                }
            }
        }

    }


}
