package com.fentetec.mobile.sdk

import android.app.Application
import android.content.Context
import app.coroutine.BackoffRunnableCoroutine
import app.coroutine.LaunchRunnableCoroutine
import app.fentetec.notify.ActivityMessageReceiver
import app.fentetec.notify.Device
import app.fentetec.notify.DeviceRegistrationCallback
import app.fentetec.notify.InAppNotificationReceiver
import app.fentetec.notify.NotificationActionHandler
import app.fentetec.notify.RequestRunnable
import app.fentetec.notify.SdkChannelSubscriber
import app.fentetec.notify.SessionFlowsCollector
import app.fentetec.notify.SessionTracker
import app.fentetec.notify.StateHandler
import fentetec.database.Database
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.launch
import sdk.SdkRunner
import session.SessionHolder

/** The SDK's entry point: startEngine from Application#onCreate, then device, session and message work runs by itself. */
class FentetecMobile {
    /** Result of a call that gives no value: onSuccess() on success, onFailure(error) on failure. */
    interface Callback<T> {
        fun onSuccess()

        fun onFailure(error: Error)
    }

    companion object {
        /** The SDK server; the setting fentetec.base_url points it at the stand-in (see README). */
        @JvmStatic
        fun baseUrl(): String = System.getProperty("fentetec.base_url") ?: "http://127.0.0.1:8090"

        /**
         * Starts the SDK with the app's key: its database, the request gate, session tracking, the
         * in-app message receivers, and the device registration with the server.
         */
        @JvmStatic
        fun startEngine(context: Context, apiKey: String) {
            val sdk = StateHandler.getInstance()
            val application = context.applicationContext as Application
            sdk.apiKey = apiKey
            RequestRunnable.client = null
            sdk.context = application
            sdk.database = Database()
            Device.instance.set(null)
            if (sdk.messageReceiver == null) {
                sdk.messageReceiver = ActivityMessageReceiver()
                sdk.streamReceiver = InAppNotificationReceiver()
                sdk.appScope.launch(CoroutineName("request_gate")) { SdkChannelSubscriber(sdk).subscribe() }
            }
            sdk.notificationActionHandler = NotificationActionHandler(application)
            val tracker = SessionTracker()
            tracker.trackerHolder = SessionHolder(sdk)
            sdk.sessionLogger = tracker
            application.registerActivityLifecycleCallbacks(tracker)
            SessionFlowsCollector(sdk.appScope, tracker).start()
            sdk.appScope.launch(CoroutineName("register_device")) {
                @Suppress("UNCHECKED_CAST")
                BackoffRunnableCoroutine(RequestRunnable.UpdateDeviceRunnable() as RequestRunnable<Any?>,
                    DeviceRegistrationCallback as app.coroutine.ResultCallback<Any?>).run()
                @Suppress("UNCHECKED_CAST")
                LaunchRunnableCoroutine(RequestRunnable.CheckNotificationSettingsRunnable() as RequestRunnable<Any?>, 0).run()
            }
        }

        /** Sends a new push token to the server. */
        @JvmStatic
        fun refreshPushToken(token: String) {
            SdkRunner.runRequest(StateHandler.getInstance().appScope, "refresh_token",
                RequestRunnable.RefreshFcmTokenRunnable(token), null, null)
        }
    }
}
