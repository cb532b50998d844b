/*
 * Turns notification taps into session data. `start` launches two coroutines in the given scope:
 * one collects the handler's tap flow and the other its action flow. Both emitters write the
 * notification's `"_nid"` and an action string into the same tracker, so the emission that arrives
 * last wins. If the handler or a flow is null when a collector runs, that collector logs and
 * returns, and nothing retries it.
 */
package app.fentetec.notify

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.flow.ActionEvent
import app.flow.ActionState
import com.fentetec.mobile.sdk.NotificationBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

class SessionFlowsCollector(private val scope: CoroutineScope, private val tracker: SessionTracker) {
    /**
     * The two launches run concurrently. Each `collect` stays suspended for as long as its flow
     * keeps emitting.
     */
    fun start() {
        scope.launch {
            TappedFlowCollector(tracker).collect()
        }
        scope.launch {
            ActionTappedFlowCollector(tracker).collect()
        }
    }

    class TappedFlowCollector(private val tracker: SessionTracker) {
        suspend fun collect() {
            // The handler is looked up once, when collection starts. A handler set later is not
            // picked up.
            val notificationActionHandler = StateHandlerAccess.getInstance().notificationActionHandler
            val tapFlow = notificationActionHandler?.tapFlow

            if (tapFlow != null) {
                tapFlow.collect(TappedFlowEmitter(tracker))
            } else
                Log.d("FentetecMobile", "Tapped Flow is null")
        }

        class TappedFlowEmitter(private val tracker: SessionTracker) :
            FlowCollector<Pair<Context, Bundle>> {
            override suspend fun emit(value: Pair<Context, Bundle>) {
                // The context is ignored; only the extras bundle is read.
                val (_, bundleTap) = value
                val notificationBundle = NotificationBundle(bundleTap)
                // `getString` gives null when `"_nid"` is missing, and that null is stored as the
                // id.
                tracker.notificationId.set(notificationBundle.bundle.getString("_nid"))
                // A tapped URL gets a suffix, e.g. "a?b=1" becomes "a?b=1&notification_tapped".
                // Without a URL the value is just "notification_tapped".
                val deepLinkUrl =
                    notificationBundle.tappedUrl?.let { it + "&notification_tapped" }
                        ?: "notification_tapped"
                tracker.notificationAction.set(deepLinkUrl)

            }
        }

    }

    class ActionTappedFlowCollector(private val tracker: SessionTracker) {
        suspend fun collect() {
            // As in `TappedFlowCollector`, the handler is read only once, at the start of
            // collection.
            val notificationActionHandler = StateHandlerAccess.getInstance().notificationActionHandler
            val actionFlow = notificationActionHandler?.actionFlow

            if (actionFlow != null) {
                actionFlow.collect(ActionFlowEmitter(tracker))
            } else
                Log.d("FentetecMobile", "Action Tapped Flow is null")
        }

        class ActionFlowEmitter(private val tracker: SessionTracker) :
            FlowCollector<Triple<Context, Bundle, ActionEvent>> {
            override suspend fun emit(value: Triple<Context, Bundle, ActionEvent>) {
                val (_, bundleTap, actionEvent) = value
                // Only foreground actions touch the tracker. Other states leave the earlier id and
                // action in place.
                if (actionEvent.state == ActionState.ACTION_STATE_FOREGROUND) {
                    val notificationBundle = NotificationBundle(bundleTap)
                    tracker.notificationId.set(notificationBundle.bundle.getString("_nid"))
                    // For example, categoryId "c1" and actionTitle "a2" give "c1&a2".
                    val action = actionEvent.categoryId + "&" + actionEvent.actionTitle
                    tracker.notificationAction.set(action)
                }

            }
        }
    }
}
