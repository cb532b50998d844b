package com.fentetec.mobile.sdk.internal

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.coroutine.LaunchRunnableCoroutine
import app.fentetec.notify.MessageEmitter
import app.fentetec.notify.RequestRunnable
import app.fentetec.notify.SessionEndCoroutine
import app.fentetec.notify.SessionStartCoroutine
import app.fentetec.notify.SessionTracker
import app.fentetec.notify.StateHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch

/**
 * Follows the app's process lifecycle: coming to the foreground starts a session and asks the
 * server for an in-app message for the visible activity; going to the background ends the session.
 */
class SessionObserver : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        val tracker = currentTracker ?: return
        val scope = StateHandler.getInstance().appScope
        scope.launch(CoroutineName("session_start")) { SessionStartCoroutine(tracker).run() }
        val activity = tracker.activityRef?.get() ?: return
        scope.launch(CoroutineName("get_in_app_message")) {
            @Suppress("UNCHECKED_CAST")
            LaunchRunnableCoroutine(RequestRunnable.GetInAppMessageRunnable() as RequestRunnable<Any?>, 0,
                MessageEmitter<Any?>(activity) as app.coroutine.ResultCallback<Any?>).run()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        currentTracker?.let { SessionEndCoroutine(StateHandler.getInstance().appScope, it).run() }
    }

    companion object {
        @JvmField
        val instance = SessionObserver()

        @JvmField
        var currentTracker: SessionTracker? = null
    }
}
