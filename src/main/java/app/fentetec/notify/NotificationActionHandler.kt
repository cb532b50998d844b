/*
 * Turns intents from tapped notifications or tapped notification actions into events. It wraps the
 * intent extras and any remote input results in a NotificationBundle, emits them on a shared flow,
 * calls each registered listener while holding the shared listener lock, and then sends the
 * matching pending intent. An action tap must also resolve to a cached category and an action with
 * the same title. If that action takes no remote input, the notification is also cancelled, and
 * below Android 12 the notification shade is closed.
 */
package app.fentetec.notify

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.app.RemoteInput
import app.messaging.NotificationUtils
import app.fentetec.listener.NotificationActionListener
import app.fentetec.listener.NotificationTapListener
import app.fentetec.model.NotificationActionInfo
import messaging.ActionStateResolver
import com.fentetec.mobile.sdk.NotificationBundle
import java.util.HashSet
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Dispatches notification tap and action-tap intents to registered listeners and flows.
 */
internal class NotificationActionHandler(val context: Context) {

    /**
     * Both sets are iterated while StateHandler's listenerLock is held; being HashSets,
     * registering the same listener twice still calls it once.
     */
    val tapListeners: HashSet<NotificationTapListener> = HashSet()
    val actionListeners: HashSet<NotificationActionListener> = HashSet()

    /**
     * No replay and a buffer of five, so tryEmit never suspends; a slow collector loses the oldest
     * queued events first, and with no collector the event is dropped.
     */
    var tapFlow = MutableSharedFlow<Pair<Context, Bundle>>(0, 5, BufferOverflow.DROP_OLDEST)
    var actionFlow = MutableSharedFlow<Triple<Context, Bundle, NotificationActionInfo>>(0, 5, BufferOverflow.DROP_OLDEST)

    /**
     * Handles an intent sent from a Fentetec notification.
     * @param intent the incoming intent sent from Fentetec's notification intents.
     */
    fun handleIntent(intent: Intent) {
        // Create notification from key-value pairs
        val bundle = intent.extras?.let {

            // Create notification bundle from extra bundle
            NotificationBundle(it).also { notificationBundle ->
                // Keep any remote input results delivered with the intent
                RemoteInput.getResultsFromIntent(intent)?.let { results ->
                    notificationBundle.remoteInputResults = results
                }
            }
        } ?: return

        // Intents with any other action are ignored once the bundle is built.
        when (intent.action) {

            "com.fentetec.mobile.sdk.NOTIFICATION_ACTION_TAPPED" -> {

                // Validate notification ID, otherwise return
                bundle.data.getString("_nid") ?: return

                // Validate the source category ID, otherwise return
                val categoryId = bundle.category ?: return

                // Retrieve the matching category
                val category = StateHandler.getInstance()
                        .categories.categories[categoryId]
                        ?: return

                // Every action whose title matches is handled, so two same-titled actions in one
                // category would both fire.
                for (it in category.actions) {

                    // Make sure the action cached in the category matches this action
                    if (it.title == bundle.data.getString("action_title")) {

                        val data = bundle.data
                        val action = NotificationActionInfo(it.title.toString(),
                                it.categoryId,
                                ActionStateResolver.actionState(it))

                        // Emit the action and notify the registered listeners
                        try {
                            // Listeners run one after another on the calling thread while the lock
                            // is held, so a slow listener delays the pending intent below.
                            StateHandler.getInstance().listenerLock.lock()
                            actionFlow.tryEmit(Triple(context, data, action))
                            for (listener in actionListeners) {
                                listener.onActionTapped()
                            }
                        } finally {
                            StateHandler.getInstance().listenerLock.unlock()
                        }

                        // Sent only after every listener has returned, built by
                        // PendingIntentFactory from the bundle and this action.
                        NotificationUtils.sendPendingIntent(
                                PendingIntentFactory(context,
                                        StateHandler.getInstance().categories)
                                        .buildActionIntent(bundle, it)
                        )

                        // Without a deep link, clear the notification
                        if (it.remoteInput == null) {
                            // The test is on remote input: an action that collects text keeps its
                            // notification, any other cancels it by the bundle's notification id.
                            val notificationId = bundle.notificationId
                            val notificationManager =
                                    context.getSystemService(Context.NOTIFICATION_SERVICE)
                                            as NotificationManager

                            notificationManager.cancel(notificationId)

                            // Only below API 31 is ACTION_CLOSE_SYSTEM_DIALOGS broadcast to
                            // collapse the shade.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                                // Close the notification pane manually
                                context.sendBroadcast(
                                        Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                                )
                            }
                        }

                    }

                }
            }

            "com.fentetec.mobile.sdk.NOTIFICATION_TAPPED" -> {

                // Plain taps need no category or notification id; every bundle reaching here is
                // emitted, dispatched, then its message intent is sent.
                val data = bundle.data
                try {
                    StateHandler.getInstance().listenerLock.lock()
                    tapFlow.tryEmit(Pair(context, data))
                    for (listener in tapListeners) {
                        listener.onNotificationTapped()
                    }
                } finally {
                    StateHandler.getInstance().listenerLock.unlock()
                }

                NotificationUtils.sendPendingIntent(
                        PendingIntentFactory(context, StateHandler.getInstance().categories)
                                .buildMessageIntent(bundle)
                )
            }

        }

    }
}
