/*
 * Lets the web page ask for the Android 13+ notification permission, replace or read the local
 * list of notifications to remove, and receive the device id and push token. It registers with
 * EventBus when built and unregisters in release. onCreate must run before requestAuthorization,
 * because it creates the permission launcher. Token and removal-list events are handled only by
 * the instance whose instanceId equals the navigation's visible item id. Results reach the page
 * through emit, under "registerToken" and "removeNotifications".
 */
package com.wellazo.webwrapper.bridges

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.webkit.JavascriptInterface
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LifecycleOwner
import com.google.firebase.installations.FirebaseInstallations
import com.wellazo.webwrapper.BuildConfig
import com.wellazo.webwrapper.notification.NotificationRepository
import app.concurrency.AppPreferences
import app.concurrency.ControlledRunner
import app.bridgesupport.BridgeHost
import app.concurrency.FileLogging
import events.NotificationPermissionEvent
import events.NotificationForRemovingChangedEvent
import events.TokenReceivedEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.navigation.NavigationViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.CoroutineContext

/**
 * [NotificationBridge] is a bridge that provides push notifications functionality.
 */
@Suppress("unused")
class NotificationBridge(
    cvp: BridgeHost,
    private val instanceId: String?,
    private val activityResultRegistry: ActivityResultRegistry?,
    private val notificationRepository: NotificationRepository,
) : Bridge(cvp), CoroutineScope {
    /**
     * With a SupervisorJob, a failing child coroutine does not cancel its siblings or the scope
     * itself.
     */
    private val scopeContext: CoroutineContext = Dispatchers.Main.immediate + SupervisorJob()

    override val coroutineContext: CoroutineContext by lazy { scopeContext }

    private val flow by lazy { ControlledRunner<Unit>() }
    /**
     * Reading this before onCreate has run throws UninitializedPropertyAccessException.
     */
    lateinit var notificationPermission: ActivityResultLauncher<String>

    /**
     * Also the prefix of the result registry key built in onCreate.
     */
    override fun getBridgeName() = "SaPushNotification"

    init {
        // Registering here means the bridge gets events from construction until release is called.
        EventBus.getDefault().register(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Bridge name plus instanceId gives each instance its own registry key. This must run
        // before requestAuthorization can launch the request. The result callback records only
        // that the user was asked.
        notificationPermission = activityResultRegistry!!.register(
            "${getBridgeName()}-${instanceId}",
            ActivityResultContracts.RequestPermission()
        ) {
            // The flag is stored both in preferences and in memory, and requestAuthorization reads
            // the in-memory copy.
            AppPreferences.prefs.edit().putBoolean("notificationPermissionRequested", true).apply()
            AppPreferences.notificationPermissionRequested = true
            // The page's AndroidNotificationStatus follows the answer (GlobalVariablesBridge).
            EventBus.getDefault().post(NotificationPermissionEvent(it))
        }
    }

    @JavascriptInterface
    fun requestAuthorization(options: String?) {
        // Without a fragment the call returns and nothing happens.
        val fragment = cvp?.fragment ?: return
        val granted = ContextCompat.checkSelfPermission(
            fragment.requireContext(),
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
        // Below Android 13 the call does nothing, even though granted was already worked out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Granted: nothing happens. Asked before but denied: the app's notification settings
            // screen opens. Never asked: the system permission dialog is shown.
            if (granted || AppPreferences.notificationPermissionRequested) {
                if (!granted) {
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
                        putExtra(Settings.EXTRA_APP_PACKAGE, fragment.requireContext().packageName)
                    }.also(fragment::startActivity)
                }
            } else {
                notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }

    @JavascriptInterface
    fun clearMessagesForRemoving(options: String?) {
        try {
            // A null options string does nothing, and bad JSON is caught below.
            options?.let(::JSONObject)?.run {
               // Without a "notifications" key the repository stays as it is. An empty array
               // replaces the list with an empty one.
               if (has("notifications")) {
                    getJSONArray("notifications").run {
                        mutableListOf<Long>().apply {
                            for (i in 0..<length()) {
                                // A missing localId is added as 0. A non-object element throws
                                // before replaceAll, so the stored list is left unchanged.
                                add(getJSONObject(i).optLong("localId"))
                            }
                        }.also(notificationRepository::replaceAll)
                    }
                }
            }
        } catch (e: Exception) {
            // The error is only reported and nothing goes back to the page.
            FileLogging.reportException(e, false)
        }
    }

    @JavascriptInterface
    fun getMessagesForRemoving(options: String?) {
        // options is ignored. The output looks like
        // {"notifications":[{"localId":5,"contentId":...,"contentType":...}]}.
        notificationRepository.getNotifications().run {
            JSONArray().apply { 
                forEach {
                    JSONObject().apply { 
                        put("localId", it.localId)
                        put("contentId", it.contentId)
                        put("contentType", it.contentType)
                    }.also(::put)
                }
            }.run {
                // this@run is the JSONArray built above, not the new object.
                JSONObject().apply { put("notifications", this@run) }.toString()
            }.also {
                emit("removeNotifications", it, null)
            }
        }
    }

    override fun release() {
        EventBus.getDefault().unregister(this)
        // Only the child coroutines are cancelled, so the scope's job itself stays active.
        scopeContext[Job]?.children?.forEach {
            it.cancel()
        }
    }

    fun registerDevice(token: String?) {
        AppPreferences.systemDeviceId.let {
            // With no stored id, the Firebase installation id is fetched first and the token is
            // sent in its callback. Otherwise the token is sent at once.
            if (it.isEmpty()) {
                FirebaseInstallations.getInstance().id.apply {
                    addOnSuccessListener { id ->
                        AppPreferences.setPref(
                            "system_device_id",
                            id.ifEmpty { "unknown" }
                        )
                        AppPreferences.systemDeviceId = id
                        sendRegistrationToken(id, token)
                    }
                    // On failure no token is sent, and the error is printed only in debug builds.
                    addOnFailureListener {
                        if (BuildConfig.DEBUG) {
                            it.printStackTrace()
                        }
                    }
                }
            } else {
                sendRegistrationToken(it, token)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationForRemovingChanged(event: NotificationForRemovingChangedEvent) {
        cvp?.fragment?.run { 
            // Only the bridge for the visible navigation item reacts, so hidden instances stay
            // quiet.
            if (instanceId == activityViewModels<NavigationViewModel> { NavigationViewModel.Factory() }.value.getVisibleItemId()) {
                launch(Dispatchers.IO) {
                    flow.cancelPreviousThenRun {
                        // After a 2-second wait the current list is emitted to the page.
                        delay(2_000)
                        getMessagesForRemoving(null)
                    }
                }
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationTokenChanged(tokenEvent: TokenReceivedEvent) {
        cvp?.fragment?.run {
            if (instanceId == activityViewModels<NavigationViewModel> { NavigationViewModel.Factory() }.value.getVisibleItemId()) {
                registerDevice(tokenEvent.token)
            }
        }
    }

    /**
     * org.json's put removes a key whose value is null, so a null deviceId leaves the key out of
     * the object. For example, {"deviceId":"abc","registrationToken":"t1"}.
     */
    fun sendRegistrationToken(deviceId: String?, registrationToken: String?) {
        JSONObject().apply {
            put("deviceId", deviceId)
            put("registrationToken", registrationToken)
        }.apply {
            emit("registerToken", this.toString(), null)
        }
    }

    class BridgeException : Throwable {
        constructor(message: String) : super(message)
        constructor(exception: Throwable) : super(exception)
    }
}
