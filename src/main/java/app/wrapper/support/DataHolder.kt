/*
 * A two-slot holder whose primary and secondary fields mean different things depending on the
 * constructor used and the method called: Gson plus TypeAdapter for Retrofit body conversion,
 * Resources plus package name for string lookups, a lock object plus a map of StartStopToken keyed
 * by WorkGenerationalId, a source map for a cached snapshot, or a MessageActivity plus base Uri
 * for HTML. Each method casts the slots to what it expects, so a method only works on a holder
 * built for that role. The companion posts a notification from a NotificationBundle.
 */
package app.wrapper.support

import android.app.NotificationManager
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.work.impl.StartStopToken
import androidx.work.impl.model.WorkGenerationalId
import app.coroutine.ResultCallback
import app.messaging.NotificationCustomizer
import app.fentetec.notify.PendingIntentFactory
import app.fentetec.notify.SdkChecks
import app.fentetec.notify.StateHandler
import com.google.android.gms.common.internal.Preconditions
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import com.fentetec.mobile.sdk.MessageActivity
import com.fentetec.mobile.sdk.NotificationBundle
import com.wellazo.webwrapper.R
import java.util.ArrayList
import java.util.Collections
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import okhttp3.ResponseBody
import retrofit2.Converter

class DataHolder : ResultCallback<Any?>, Converter<ResponseBody, Any> {

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor(first: Any?, second: Any?) {
        this.primary = first
        this.secondary = second
    }

    constructor(context: Context) {
        Preconditions.checkNotNull(context)
        val resources: Resources = context.resources
        this.primary = resources
        // The package owning this string resource becomes the package that getStringResource
        // searches.
        this.secondary =
            resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }

    /**
     * Kind 3 leaves primary null for getCachedMap to fill on first call; kind 11 pairs a HashSet
     * with a five-slot drop-oldest flow; any other kind pairs a fresh lock object with an
     * insertion-ordered map for the token methods.
     */
    constructor(kind: Int) {
        when (kind) {
            // Kind 2 leaves both fields unset
            2 -> {
            }
            3 -> {
                this.secondary = HashMap<Any?, Any?>()
            }
            11 -> {
                this.primary = HashSet<Any?>()
                this.secondary = MutableSharedFlow<Any?>(0, 5, BufferOverflow.DROP_OLDEST)
            }
            else -> {
                this.primary = Any()
                this.secondary = LinkedHashMap<Any?, Any?>()
            }
        }
    }

    override fun convert(value: ResponseBody): Any? {
        val gson = this.primary as Gson
        val jsonReader = gson.newJsonReader(value.charStream())
        try {
            val result = (this.secondary as TypeAdapter<*>).read(jsonReader)
            // After one value is read, anything but end of document, such as a second trailing
            // object, is rejected; the body is closed either way.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            value.close()
        }
    }

    @Synchronized
    fun getCachedMap(): Map<*, *> {
        // The first call copies secondary into an unmodifiable snapshot cached in primary; later
        // changes to the source map are not seen, and @Synchronized stops two first callers
        // racing.
        if (this.primary as Map<*, *>? == null) {
            this.primary = Collections.unmodifiableMap(HashMap(this.secondary as Map<*, *>))
        }
        return this.primary as Map<*, *>
    }

    fun getStringResource(s: String): String? {
        val identifier: Int =
            (this.primary as Resources).getIdentifier(s, "string", this.secondary as String?)
        // getIdentifier returns 0 when no string of that name exists in the package.
        if (identifier == 0) {
            return null
        }
        return (this.primary as Resources).getString(identifier)
    }

    fun removeEntry(id: WorkGenerationalId): StartStopToken? {
        // Each token method locks on primary, so map access is serialized on that one object.
        synchronized(this.primary!!) {
            return (this.secondary as MutableMap<Any?, Any?>).remove(id) as StartStopToken?
        }
    }

    /**
     * The result must be a String; relative links in the HTML resolve against the secondary Uri.
     */
    override suspend fun onResult(result: Any?) {
        val contents = result as String
        val webView = (this.primary as MessageActivity).webView
        webView.loadDataWithBaseURL((this.secondary as Uri).toString(), contents, "text/html", "utf-8", null)
    }

    /**
     * Matches on workSpecId alone, so tokens of every generation are removed; keys are collected
     * first because removing during entry iteration would throw ConcurrentModificationException.
     */
    fun removeByWorkSpecId(workSpecId: String): List<*> {
        synchronized(this.primary!!) {
            val tokens = this.secondary as MutableMap<Any?, Any?>
            val linkedHashMap: LinkedHashMap<Any?, Any?> = LinkedHashMap()
            for (entry in tokens.entries) {
                if ((entry.key as WorkGenerationalId).workSpecId == workSpecId) {
                    linkedHashMap.put(entry.key, entry.value)
                }
            }
            for (key in linkedHashMap.keys) {
                (this.secondary as MutableMap<Any?, Any?>).remove(key)
            }
            return linkedHashMap.values.toList()
        }
    }

    /**
     * Repeated calls with the same id return the same token until it is removed.
     */
    fun getOrCreateEntry(id: WorkGenerationalId): StartStopToken {
        synchronized(this.primary!!) {
            val tokens = this.secondary as MutableMap<Any?, Any?>
            var token = tokens[id]
            if (token == null) {
                token = StartStopToken(id)
                tokens.put(id, token)
            }
            return token as StartStopToken
        }
    }

    fun containsEntry(id: WorkGenerationalId): Boolean {
        synchronized(this.primary!!) {
            return (this.secondary as Map<*, *>).containsKey(id)
        }
    }

    companion object {
        @JvmStatic
        fun showNotification(context: Context,
                             bundle: NotificationBundle,
                             customizer: NotificationCustomizer) {
            val alert = bundle.alert
            val title = bundle.title

            if (alert.isNullOrEmpty() && title.isNullOrEmpty()) {
                return
            }

            val notificationId = bundle.notificationId

            val extras = bundle.data

            val categories = StateHandler.getInstance().categories

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channelId: String

            // On Android 8+ the default channel is created first; a requested channel is used only
            // if already registered, so an unknown id falls back to channel_default.
            if (SdkChecks.isOreoOrLater()) {
                notificationManager.createNotificationChannel(categories.defaultChannel)

                // Fall back to the default channel when the requested one is not registered
                val requested = bundle.channelId
                channelId = if (requested == null || notificationManager.getNotificationChannel(requested) == null) {
                    "channel_default"
                } else {
                    requested
                }
            } else {
                channelId = "channel_default"
            }

            val builder = NotificationCompat.Builder(context, channelId)
            builder.setExtras(extras)
            // With extenders, the tap intent is attached and each extender runs under the listener
            // lock; otherwise only the customizer shapes the builder.
            if (categories.extenders.isNotEmpty()) {
                builder.setContentIntent(
                    PendingIntentFactory(
                        context,
                        categories
                    ).buildTapIntent(bundle)
                )
                try {
                    StateHandler.getInstance().listenerLock.lock()
                    for (extender in StateHandler.getInstance().categories.extenders) {
                        extender.extend(builder)
                    }
                } finally {
                    StateHandler.getInstance().listenerLock.unlock()
                }
            } else {
                customizer.customize(builder)
            }

            // Reusing the bundle's id replaces any shown notification with that id.
            notificationManager.notify(notificationId, builder.build())
        }
    }
}
