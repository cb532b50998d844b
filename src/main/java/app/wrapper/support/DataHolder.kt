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
import c8.y6_2
import com.google.android.gms.common.internal.Preconditions
import com.google.gson.Gson
import com.google.gson.JsonIOException
import json.TypeAdapter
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
import w7.b0
import w7.b4_2
import w7.c4_2
import w7.i3_2
import w7.k4_2
import x7.a3_2
import x7.f3_2
import x7.k3_2
import x7.u
import x7.x2_2

/**
 * Two untyped fields whose meaning depends on the constructor used; each method casts them to the
 * types that constructor stored, so calling a method on an instance built by another constructor
 * throws ClassCastException.
 */
class DataHolder : b0, ResultCallback, Converter<ResponseBody, Any> {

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
        this.secondary =
            resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }

    constructor(context: Context, info: f3_2) {
        this.secondary = g3.k_2(context)
        this.primary = info
    }

    constructor(kind: Int) {
        when (kind) {
            // Kind 2 leaves both fields unset
            2 -> {
            }
            3 -> {
                this.secondary = HashMap<Any?, Any?>()
            }
            5 -> {
                this.secondary = HashMap<Any?, Any?>()
                this.primary = w7.c0_2()
                // Each id maps to one wrapper, so when ids overlap the wrapper registered later
                // wins; keep this order.
                registerWrapper(w7.v_2(0))
                registerWrapper(w7.x_2(0))
                registerWrapper(w7.y_2(0))
                registerWrapper(w7.y_2(1))
                registerWrapper(w7.y_2(2))
                registerWrapper(w7.v_2(1))
                registerWrapper(w7.x_2(1))
            }
            11 -> {
                this.primary = HashSet<Any?>()
                // No replay and a buffer of five with DROP_OLDEST, so emitting never suspends and
                // a full buffer loses its oldest value.
                this.secondary = MutableSharedFlow<Any?>(0, 5, BufferOverflow.DROP_OLDEST)
            }
            else -> {
                this.primary = Any()
                this.secondary = LinkedHashMap<Any?, Any?>()
            }
        }
    }

    constructor(source: c8.k4_2, key: String) {
        this.secondary = source
        this.primary = key
    }

    constructor(value: y6_2) {
        this.secondary = value
    }

    override fun a(p: w7.p_2): i3_2 {
        val scope: i3_2 = (this.primary as i3_2).a()
        scope.e(this.secondary as String?, p)
        return scope
    }

    /**
     * Reads exactly one value and rejects trailing content; the body is closed whether reading
     * succeeds or throws.
     */
    override fun convert(value: ResponseBody): Any? {
        val gson = this.primary as Gson
        val jsonReader = gson.newJsonReader(value.charStream())
        try {
            val result = (this.secondary as TypeAdapter<*>).read(jsonReader)
            // Any token after the first value makes the whole response fail instead of being
            // silently ignored.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            value.close()
        }
    }

    /**
     * Built once from a copy of the map; changes made to that map afterwards are not seen by later
     * callers.
     */
    @Synchronized
    fun getCachedMap(): Map<*, *> {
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
        // The object in primary is the lock for every access to the map in secondary.
        synchronized(this.primary!!) {
            return (this.secondary as MutableMap<Any?, Any?>).remove(id) as StartStopToken?
        }
    }

    override suspend fun handleRequest(result: Any?) {
        val contents = result as String
        val webView = (this.primary as MessageActivity).a
        webView.loadDataWithBaseURL((this.secondary as Uri).host, contents, "text/html", "utf-8", null)
    }

    /**
     * Matches are collected first and removed afterwards, so the map is never changed while it is
     * being iterated.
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
     * Returns the same token for an id until it is removed; a new token is created only on first
     * request.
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

    /**
     * The lock is held only for cache checks and writes; the provider query runs outside it so
     * other callers are not blocked.
     */
    fun queryValue(): Any? {
        val lock = c4_2::class.java
        val source = this.primary as k4_2
        val key = this.secondary as String?
        val contentResolver = source.a.contentResolver
        var result: String? = null
        val version = synchronized(lock) {
            if (c4_2.e == null) {
                c4_2.d.set(false)
                c4_2.e = HashMap(16, 1.0f)
                c4_2.j = Any()
                contentResolver.registerContentObserver(c4_2.a, true, p7.q(0))
            } else if (c4_2.d.getAndSet(false)) {
                c4_2.e.clear()
                c4_2.f.clear()
                c4_2.g.clear()
                c4_2.h.clear()
                c4_2.i.clear()
                c4_2.j = Any()
            }
            val current = c4_2.j
            // A cached entry (even a cached null) answers the lookup
            if (c4_2.e.containsKey(key)) {
                return c4_2.e[key] as String?
            }
            c4_2.k.size
            current
        }
        // The key is passed as the only selection argument; a null cursor skips caching and
        // returns null.
        val cursor = contentResolver.query(c4_2.a, null, null, arrayOf(key), null)
        if (cursor != null) {
            var value: String? = try {
                // An empty result is cached as null, so the provider is not queried again for this
                // key until a reset.
                if (!cursor.moveToFirst()) {
                    synchronized(lock) {
                        // The identity check skips caching when a reset replaced this object
                        // during the query.
                        if (version === c4_2.j) {
                            c4_2.e.put(key, null)
                        }
                    }
                    return result
                }
                cursor.getString(1)
            } finally {
                cursor.close()
            }
            if (value != null && value.equals(null)) {
                value = null
            }
            synchronized(lock) {
                // Only cache when no reset happened while querying
                if (version === c4_2.j) {
                    c4_2.e.put(key, value)
                }
                if (value != null) {
                    result = value
                }
            }
        }
        return result
    }

    /**
     * Values that are not w7.q pass through unchanged; names registered in secondary take
     * precedence over the primary fallback.
     */
    fun resolveRequest(scope: i3_2, value: w7.p_2): w7.p_2 {
        b4_2.c(scope)
        if ((value is w7.q) == false) {
            return value
        }
        val b: ArrayList<*> = value.b as ArrayList<*>
        val name = value.a
        if ((this.secondary as Map<*, *>).containsKey(name)) {
            return ((this.secondary as Map<Any?, Any?>)[name] as w7.w_2).a(name, scope, b)
        }
        return (this.primary as w7.c0_2).a(name, scope, b)
    }

    /**
     * Any failure, including a failed cast, is logged and swallowed so the caller never sees an
     * exception.
     */
    fun logBillingEvent(event: x2_2) {
        try {
            val builder = k3_2.q()
            val info = this.primary as f3_2?
            if (info != null) {
                builder.f()
                k3_2.t(builder.b as k3_2, info)
            }
            builder.f()
            k3_2.u(builder.b as k3_2, event)
            (this.secondary as g3.k_2).a(builder.a() as k3_2)
        } catch (t: Throwable) {
            u.e("BillingLogger", "Unable to log.")
        }
    }

    /**
     * Keys are the string form of each id; registering an id again replaces the wrapper stored for
     * it.
     */
    fun registerWrapper(wrapper: w7.w_2) {
        // Map each id handled by the wrapper to the wrapper
        for (typedValue in wrapper.a as ArrayList<w7.d0_2>) {
            val key = typedValue.a.toString()
            (this.secondary as MutableMap<Any?, Any?>).put(key, wrapper)
        }
    }

    /**
     * Same as logBillingEvent: failures are logged and never reach the caller.
     */
    fun logAcknowledgement(event: a3_2) {
        try {
            val builder = k3_2.q()
            val info = this.primary as f3_2?
            if (info != null) {
                builder.f()
                k3_2.t(builder.b as k3_2, info)
            }
            builder.f()
            k3_2.p(builder.b as k3_2, event)
            (this.secondary as g3.k_2).a(builder.a() as k3_2)
        } catch (t: Throwable) {
            u.e("BillingLogger", "Unable to log.")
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
            val id_str = bundle.d()
            val title = bundle.j()

            // Nothing is posted when both values are null or empty.
            if (id_str.isNullOrEmpty() && title.isNullOrEmpty()) {
                return
            }

            val notificationId = bundle.c()

            val extras = bundle.a

            val categories = StateHandler.getInstance().categories

            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val channelId: String

            if (SdkChecks.isOreoOrLater()) {
                // On Android 8 and later a channel must exist before posting; creating an existing
                // channel again does not reset the user's settings.
                notificationManager.createNotificationChannel(categories.defaultChannel)

                // Fall back to the default channel when the requested one is not registered
                val requested = bundle.g()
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
            // Registered extenders replace the customizer; they run under the listener lock so the
            // set is not iterated while it changes.
            if (categories.tags.isNotEmpty()) {
                builder.setContentIntent(
                    PendingIntentFactory(
                        context,
                        categories
                    ).buildContentIntent(bundle)
                )
                try {
                    StateHandler.getInstance().listenerLock.lock()
                    for (extender in StateHandler.getInstance().categories.tags) {
                        extender.extend(builder)
                    }
                } finally {
                    StateHandler.getInstance().listenerLock.unlock()
                }
            } else {
                customizer.customize(builder)
            }

            // Posting with an id already in use replaces that notification.
            notificationManager.notify(notificationId, builder.build())
        }
    }
}
