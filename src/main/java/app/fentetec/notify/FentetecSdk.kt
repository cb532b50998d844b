/*
 * Keeps the SDK's shared state in one lazily created StateHandler instance, reached through the
 * companion's obtain() or the StateHandlerAccess alias. Requests go through submit(). It refuses
 * calls made while listenerLock is held or from Application#onCreate(). Otherwise it starts the
 * request on appScope and passes its Deferred into the gate channel. A consumer draining gate,
 * such as SdkChannelSubscriber, must be running, because each send waits for a receiver. The
 * categories property builds a default set of notification categories on first read and caches it
 * in notificationConfig.
 */
package app.fentetec.notify

import android.app.Application
import android.content.Context
import app.converter.ImageLoader
import app.messaging.ApiError
import app.messaging.NotificationConfig
import app.sync.Logger2
import app.wrapper.support.DataHolder
import com.fentetec.mobile.sdk.NotificationCategory
import intents.IntentFactory
import intents.NotificationIntents
import model.SessionEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineName
import fentetec.database.Database
import java.util.concurrent.locks.ReentrantLock

class StateHandler {
    var apiKey: String? = null
    @JvmField var sessionLogger: SessionTracker? = null
    var notificationIntents = NotificationIntents()
    @JvmField var intentFactory = IntentFactory()
    val sdkScope by lazy { CoroutineScope(Dispatchers.Main) }
    val appScope by lazy { CoroutineScope(Dispatchers.Default) }
    /**
     * Created with the default capacity, so this is a rendezvous channel: send() in submit()
     * suspends until a receiver takes the Deferred.
     */
    internal var gate = Channel<Deferred<*>>()
    var database = Database()
    /**
     * submit() only checks isLocked, so it refuses requests while any thread holds this lock.
     */
    var listenerLock = ReentrantLock()
    var streamReceiver: InAppNotificationReceiver? = null
    internal var messageReceiver: ActivityMessageReceiver? = null
    var logger = Logger2
    var imageLoader = ImageLoader()
    var notificationConfig: NotificationConfig? = null

    var sender: DataHolder? = null

    var context: Context? = null

    /**
     * Both refused cases return a failed Result with an ApiError carrying code -1 instead of
     * throwing; otherwise the result is whatever request.run() returns.
     */
    suspend internal fun <T> submit( request: RequestRunnable<T>): Result<T> {
        var calledFromOnCreate = false

        if (listenerLock.isLocked) {
            return Result.failure(ApiError(
                -1,
                "Fentetec Mobile Requests cannot be made while executing a listener."
            ))
        }

        // Looks through the callers for an Application#onCreate() frame
        val stack = Throwable().stackTrace.drop(2)
        // Only the first 20 caller frames are inspected; shorter stacks end at the size check
        // below.
        for (index in 0..19) {
            if (index >= stack.size) {
                break
            }

            try {
                val element = stack[index]
                val fullName = element.className

                // Cuts nested or lambda class names to their outer class, so MyApp$onCreate$1
                // becomes MyApp, which is then checked for being an Application subclass.
                val className = fullName.split("$").first()
                val sourceClass = Class.forName(className)

                if (Application::class.java.isAssignableFrom(sourceClass)) {
                    val methodName = element.methodName
                    // The contains test catches frames of lambdas or inner classes declared inside
                    // onCreate, whose method name differs but whose class name holds it.
                    if ("onCreate" == methodName || fullName.contains("onCreate")) {
                        calledFromOnCreate = true
                        break
                    }
                }
            } catch (exception: ClassNotFoundException) {
                // A class this loader cannot find ends the scan and leaves calledFromOnCreate
                // false.
                break
            }
        }

        if (calledFromOnCreate) {
            return Result.failure(ApiError(
                -1,
                "Fentetec Mobile Device updates cannot be made during Application#onCreate()."
            ))
        }

        return withContext(this.appScope.coroutineContext) {
            // async starts request.run() at once; the channel below only delays when this caller gets to
            // await it.
            val deferred = appScope.async { request.run() }
            // Suspends until a gate consumer receives the Deferred. Because SdkChannelSubscriber
            // joins each Deferred in turn, this caller waits until every earlier received request
            // has finished.
            gate.send(deferred)
            deferred.await()
        }
    }

    internal var notificationActionHandler: NotificationActionHandler? = null

    /**
     * On first read, builds eleven defaults. st_cat_yes_no and st_cat_accept_decline each have a
     * first action plus a second action bound to dismissIntent; the other nine have one action
     * with a null intent. A config set beforehand is returned as it is.
     */
    val categories: NotificationConfig
        get() {
            if (this.notificationConfig == null) {
                val newCategories = NotificationConfig()
                val notificationIntents = notificationIntents
                val defaults = newCategories.categories

                val yesNo = NotificationCategory("st_cat_yes_no")
                yesNo.addAction("Yes", null)
                yesNo.addAction("No", notificationIntents.dismissIntent)
                defaults.put("st_cat_yes_no", yesNo)

                val acceptDecline = NotificationCategory("st_cat_accept_decline")
                acceptDecline.addAction("Accept", null)
                acceptDecline.addAction("Decline", notificationIntents.dismissIntent)
                defaults.put("st_cat_accept_decline", acceptDecline)

                val learnMore = NotificationCategory("st_cat_learn_more")
                learnMore.addAction("Learn More", null)
                defaults.put("st_cat_learn_more", learnMore)

                val nextStep = NotificationCategory("st_cat_next_step")
                nextStep.addAction("Next Step", null)
                defaults.put("st_cat_next_step", nextStep)

                val view = NotificationCategory("st_cat_view")
                view.addAction("View", null)
                defaults.put("st_cat_view", view)

                val shopNow = NotificationCategory("st_cat_shop_now")
                shopNow.addAction("Shop Now", null)
                defaults.put("st_cat_shop_now", shopNow)

                val add = NotificationCategory("st_cat_add")
                add.addAction("Add", null)
                defaults.put("st_cat_add", add)

                val watch = NotificationCategory("st_cat_watch")
                watch.addAction("Watch", null)
                defaults.put("st_cat_watch", watch)

                val subscribe = NotificationCategory("st_cat_subscribe")
                subscribe.addAction("Subscribe", null)
                defaults.put("st_cat_subscribe", subscribe)

                val share = NotificationCategory("st_cat_share")
                share.addAction("Share", null)
                defaults.put("st_cat_share", share)

                val continueCategory = NotificationCategory("st_cat_continue")
                continueCategory.addAction("Continue", null)
                defaults.put("st_cat_continue", continueCategory)

                this.notificationConfig = newCategories
            }
            return this.notificationConfig!!
        }

    /**
     * Returns at once and saves the event on appScope; nothing is saved while sessionLogger is
     * null.
     */
    public fun logSessionEvent( event: SessionEvent) {
        appScope.launch(CoroutineName("log_session_event")) {
            sessionLogger?.saveSessionEvent(event)
        }
    }

    companion object {
        internal var instance: StateHandler? = null

        @JvmStatic
        fun obtain(): StateHandler {
            // Creates the instance on the first call; later calls return the same object.
            if (instance == null) {
                instance = StateHandler()
            }
            return instance!!
        }

        fun sharedLogger(): Logger2 = obtain().logger

        @JvmStatic
        fun getInstance() = obtain()

        /**
         * Returns the shared logger, the same as sharedLogger().
         */
        fun getCache() = sharedLogger()

        val logger get() = sharedLogger()
    }

    object StateHandlerAccess {
        @JvmStatic
        fun getInstance() = obtain()

        @JvmStatic
        fun getLogger() = sharedLogger()
    }
}

/**
 * Lets code refer to the nested accessor without the StateHandler prefix.
 */
typealias StateHandlerAccess = StateHandler.StateHandlerAccess
