/*
 * Follows the current activity through lifecycle callbacks and registers the holder's message and
 * stream receivers when an activity starts. It unregisters them when the tracked activity pauses.
 * saveSessionEvent stores mapped event rows and then calls dispatchEvents, which waits ten seconds
 * before submitting a PostEventsRunnable. The dispatchInProgress flag makes calls during that wait
 * return at once. The session coroutines share the atomic session fields here, and construction
 * makes this tracker the SessionObserver's current tracker.
 */
package app.fentetec.notify

import android.app.Activity
import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.fentetec.mobile.sdk.internal.SessionObserver
import kotlinx.coroutines.delay
import mapping.EventMapper
import model.SessionEvent
import session.SessionHolder
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * [Application.ActivityLifecycleCallbacks] for tracking session durations and display streams.
 */
class SessionTracker(
) : Application.ActivityLifecycleCallbacks {
    var eventMapper = EventMapper()

    /**
     * Rows are inserted before dispatch is attempted. The caller stays suspended through the
     * ten-second wait when no other dispatch is running.
     */
    suspend fun saveSessionEvent(sessionEvent: SessionEvent) {
        val events = eventMapper.toEvents(sessionEvent)
        StateHandler.StateHandlerAccess
            .getInstance()
            .database
            .database()
            .eventDao()
            .insertAll(events)
        dispatchEvents()
    }

    suspend fun dispatchEvents () {
        // Only the caller that flips the flag from false to true proceeds; the others return
        // without waiting or submitting.
        if (!dispatchInProgress.compareAndSet(false, true)) return
        try {
            // Wait 10 seconds before dispatching
            delay(1000 * 10L)
            StateHandler.StateHandlerAccess.getInstance().submit(RequestRunnable.PostEventsRunnable(eventMapper))
        } finally {
            dispatchInProgress.set(false)
        }
    }

    var activityRef: WeakReference<Activity>? = null

    override fun onActivityPaused(activity: Activity) {
        // Compares by identity, so only the pause of the tracked activity unregisters the
        // receivers and clears activityRef.
        if (activityRef != null && activityRef!!.get() === activity) {
            trackerHolder?.let {
                try {
                    it.instance.context?.let { context ->
                        val lbm = LocalBroadcastManager.getInstance(context)
                        it.instance.messageReceiver?.let { items -> lbm.unregisterReceiver(items) }
                        it.instance.streamReceiver?.let { queue -> lbm.unregisterReceiver(queue) }
                    }
                } catch (e: IllegalArgumentException) {
                    // ignored
                }
            }

            activityRef = null
        }

    }

    override fun onActivityResumed(activity: Activity) {
        // Replaces the reference only when nothing is tracked or a different activity resumes.
        if (activityRef == null || activity != activityRef!!.get()) {
            activityRef = WeakReference(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activityRef == null || activity != activityRef!!.get()) {
            activityRef = WeakReference(activity)
        }
        // Each start points both receivers at the started activity and registers them. The
        // matching unregister happens only when that same activity pauses.
        trackerHolder?.let {
            it.instance.context?.let { context ->
                val lbm = LocalBroadcastManager.getInstance(context)
                it.instance.messageReceiver?.let { items ->
                    with(items) {
                        this.activityRef = WeakReference(activity)
                        lbm.registerReceiver(this, IntentFilter("com.fentetec.mobile.sdk.MessageIntent"))
                    }
                }
                it.instance.streamReceiver?.let { rq ->
                    with(rq) {
                        this.activityRef = WeakReference(activity)
                        val filter = IntentFilter("com.fentetec.mobile.sdk.DISPLAY_STREAM")
                        lbm.registerReceiver(this, filter)
                    }
                }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // no-op
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        val TAG = SessionTracker::class.java.simpleName
    }

    /**
     * While this is null, starting and pausing activities neither register nor unregister any
     * receiver.
     */
    var trackerHolder: SessionHolder? = null
    val notificationId = AtomicReference<String>()
    val notificationAction = AtomicReference<String>()
    @JvmField val sessionId = AtomicReference<String>()
    /**
     * Set by the start coroutine and read by the end coroutine, which does not reset it.
     */
    var sessionStartTime = AtomicReference<Date>()

    val dispatchInProgress = AtomicBoolean(false)

    /**
     * Every new tracker overwrites SessionObserver.currentTracker with itself. addObserver on the process
     * lifecycle must run on the main thread, so the tracker has to be constructed there.
     */
    init {
        val sessionObserver = SessionObserver.instance
        SessionObserver.currentTracker = this
        ProcessLifecycleOwner
            .get()
            .lifecycle
            .addObserver(sessionObserver)
    }

}
