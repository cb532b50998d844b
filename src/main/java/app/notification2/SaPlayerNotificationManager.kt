/*
 * Builds and configures the media playback notification by wiring ExoPlayer's
 * PlayerNotificationManager to a media session. The init block creates the notification channel
 * first, then a manager on that same channel id, fed by an adapter that reads title, subtitle, tap
 * intent and artwork URI from the session's current metadata. Artwork is returned from a
 * single-entry cache, or else loaded over the network on a coroutine and delivered later through
 * the manager's bitmap callback.
 */
package app.notification2

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.NotificationUtil
import com.wellazo.webwrapper.R
import com.wellazo.webwrapper.player.MediaPlaybackService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.URL

class SaPlayerNotificationManager(
    context: Context,
    mediaSessionToken: MediaSessionCompat.Token,
    notificationListener: MediaPlaybackService.NotificationListener
) {
    /**
     * Caches one artwork bitmap, keyed by the metadata icon URI it came from.
     */
    private inner class DescriptionAdapter(private val mediaController: MediaControllerCompat) :
        PlayerNotificationManager.MediaDescriptionAdapter {
        private var lastUri: Uri? = null
        private var lastBitmap: Bitmap? = null

        override fun createCurrentContentIntent(player: Player): PendingIntent? =
            mediaController.sessionActivity

        override fun getCurrentContentTitle(player: Player): CharSequence =
            mediaController.metadata.description.title?.toString() ?: ""

        override fun getCurrentContentText(player: Player): CharSequence =
            mediaController.metadata.description.subtitle?.toString() ?: ""

        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? {
            val uri = mediaController.metadata.description.iconUri
            // A hit needs both the same URI and a finished bitmap. If the URI matches but
            // lastBitmap is still null, because a load is in progress or failed, a new load is
            // started.
            if (lastUri == uri && lastBitmap != null) return lastBitmap
            lastUri = uri
            lastBitmap = null

            scope.launch {
                val bitmap: Bitmap? = uri?.let { loadBitmap(it) }
                // Drops a stale result. If the metadata switched from URI A to B while A was
                // loading, lastUri is now B, so A's bitmap never replaces B's.
                if (lastUri != uri) return@launch
                lastBitmap = bitmap
                // Nothing is sent when the URI is null or loading failed.
                lastBitmap?.let { callback.onBitmap(it) }
            }

            // The notification is first built without a large icon and refreshed when the callback
            // fires.
            return null
        }

        // Loads the artwork off the main thread.
        private suspend fun loadBitmap(uri: Uri): Bitmap? = withContext(Dispatchers.IO) {
            try {
                URL(uri.toString()).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                null
            }
        }
    }

    /**
     * On Main, the load coroutine's reads and writes of lastUri and lastBitmap run on the main
     * thread. SupervisorJob keeps one failed load from cancelling the scope for later ones.
     */
    private val scope: CoroutineScope =
        CoroutineScope(Dispatchers.Main + SupervisorJob())

    val notificationManager: PlayerNotificationManager

    init {
        val mediaController = MediaControllerCompat(context, mediaSessionToken)
        val adapter = DescriptionAdapter(mediaController)
        NotificationUtil.createNotificationChannel(
            context,
            "sa_player",
            R.string.notification_channel,
            R.string.notification_channel_description,
            NotificationUtil.IMPORTANCE_LOW
        )
        // The channel id "sa_player" must match the channel created just above.
        notificationManager = PlayerNotificationManager.Builder(context, 27, "sa_player")
            .setMediaDescriptionAdapter(adapter)
            .setNotificationListener(notificationListener)
            .setSmallIconResourceId(R.drawable.exo_notification_small_icon)
            .setPlayActionIconResourceId(R.drawable.exo_notification_play)
            .setPauseActionIconResourceId(R.drawable.exo_notification_pause)
            .setStopActionIconResourceId(R.drawable.exo_notification_stop)
            .setRewindActionIconResourceId(R.drawable.exo_notification_rewind)
            .setFastForwardActionIconResourceId(R.drawable.exo_notification_fastforward)
            .setPreviousActionIconResourceId(R.drawable.exo_notification_previous)
            .setNextActionIconResourceId(R.drawable.exo_notification_next)
            .build()
        // Hides the previous and next buttons.
        notificationManager.setUsePreviousAction(false)
        notificationManager.setUseNextAction(false)
        notificationManager.setMediaSessionToken(mediaSessionToken)
        // Replaces the small icon resource given to the builder.
        notificationManager.setSmallIcon(R.drawable.ic_notification_small)
    }
}
