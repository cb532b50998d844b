/*
 * Runs audio playback in a service behind a media session and offers it to media-browser clients
 * from the same app. onCreate builds the session, gives its token to the notification manager and
 * joins a lazily built ExoPlayer to the session through MediaSessionConnector. Playback starts
 * only when a client sends prepare or play from URI with a "media_metadata" parcelable;
 * SessionCallback turns that into a progressive media source. The inner classes share state:
 * currentMetadata feeds the queue navigator, isForegroundStarted tracks foreground promotion, and
 * NavigationManager's static fields are read for browsing and reset when the notification is
 * cancelled. onDestroy releases the session first and then the player.
 */
package com.wellazo.webwrapper.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import app.concurrency.AppPreferences;
import app.concurrency.FileLogging;
import app.notification2.SaPlayerNotificationManager;
import app.webmain.NavigationManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import notification.NotificationState;

public final class MediaPlaybackService extends MediaBrowserServiceCompat {
    /**
     * Set in onCreate; PlayerEventListener reaches through it to attach the player to the
     * notification or detach it.
     */
    public SaPlayerNotificationManager notificationManager;
    /**
     * True from the startForeground call in NotificationListener.onNotificationPosted until the
     * next pause or notification cancel. While it is true, further ongoing posts do not start the
     * foreground again.
     */
    public boolean isForegroundStarted;
    /**
     * Music content with media usage. PlayerProvider applies these attributes with audio-focus
     * handling turned on.
     */
    public final AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).setUsage(C.USAGE_MEDIA).build();
    /**
     * Metadata of the item that onPrepareFromUri prepared last. MediaDescriptionAdapter reads it
     * for every queue description.
     */
    public MediaMetadataCompat currentMetadata;
    /**
     * Built by PlayerProvider on the first getPlayer call. Listener registration and speed setup
     * therefore happen once per service instance.
     */
    public final Lazy player = LazyKt.lazy(new PlayerProvider());
    public MediaSessionCompat mediaSession;

    /**
     * Built on first use inside onPrepareFromUri, so the HTTP user agent is worked out once, at
     * that moment.
     */
    public final Lazy dataSourceFactory = LazyKt.lazy(new DataSourceFactoryProvider());

    /**
     * One shared instance: PlayerProvider adds this object and onDestroy removes the same object.
     */
    public final PlayerEventListener playerListener = new PlayerEventListener();

    public final NavigationManager repository = NavigationManager.INSTANCE;

    @Override
    public final BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // Only the app's own package gets a root. Any other caller gets null, and the browser
        // framework treats null as a refused connection.
        return clientPackageName.equals(getApplicationContext().getPackageName()) ? new BrowserRoot("media_root_id", null) : null;
    }


    @Override
    public final void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Only the root id is answered. The list holds at most one entry, built from
        // NavigationManager.currentMetadata, and is empty when that field is null.
        if ("media_root_id".equals(parentId)) {
            MediaMetadataCompat media = NavigationManager.currentMetadata;
            if (media != null) {
                // The flags are kept in the metadata as a long under that key and narrowed to int
                // here. The item's description is taken from the same metadata.
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(media.getDescription(), (int) media.getLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS"));
                List<MediaBrowserCompat.MediaItem> list = new ArrayList<>(Arrays.asList(item));
                result.sendResult(list);
            } else result.sendResult(new ArrayList<>());
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();


        Intent sessionIntent = new Intent(this, MainActivity.class);
        // Tapping the session, for example from its notification, opens MainActivity.
        // FLAG_IMMUTABLE stops other apps from changing the wrapped intent, and API 31+ requires a
        // mutability flag here.
        PendingIntent sessionActivityPendingIntent = PendingIntent.getActivity(this, 0, sessionIntent, PendingIntent.FLAG_IMMUTABLE);
        MediaSessionCompat mediaSession = new MediaSessionCompat(getBaseContext(), "MediaPlaybackService");
        mediaSession.setSessionActivity(sessionActivityPendingIntent);
        // The session must be active before controllers and media buttons can send it commands.
        mediaSession.setActive(true);
        this.mediaSession = mediaSession;

        // The token may be assigned once per service instance.
        setSessionToken(mediaSession.getSessionToken());

        MediaSessionCompat.Token sessionToken = mediaSession.getSessionToken();
        // This listener decides when the service enters and leaves the foreground, based on
        // whether the player notification is posted or cancelled.
        NotificationListener notificationListener = new NotificationListener();

        this.notificationManager = new SaPlayerNotificationManager(this,
                sessionToken,
                notificationListener);

        // The connector forwards controller commands to the player. Prepare and play requests go
        // to SessionCallback, and queue descriptions come from MediaDescriptionAdapter.
        MediaSessionConnector mediaSessionConnector = new MediaSessionConnector(mediaSession);
        // This is normally the first getPlayer call, so the player is built here and
        // playerListener is registered here.
        mediaSessionConnector.setPlayer(this.getPlayer());
        mediaSessionConnector.setPlaybackPreparer(new SessionCallback());

        mediaSessionConnector.setQueueNavigator(new MediaDescriptionAdapter(mediaSession));

        SaPlayerNotificationManager notificationManager = this.notificationManager;
        ExoPlayer player = this.getPlayer();

        // The notification gets the player now. PlayerEventListener.onPlaybackStateChanged later
        // passes the player or null as the playback state changes.
        notificationManager.getNotificationManager().setPlayer(player);
    }


    @Override
    public final void onDestroy() {
        MediaSessionCompat mediaSessionCompat = this.mediaSession;
        // The session is deactivated and released before the player. The listener is removed
        // before release, so this player sends it no more events.
        mediaSessionCompat.setActive(false);
        mediaSessionCompat.release();
        ExoPlayer player = this.getPlayer();
        player.removeListener(playerListener);

        player.release();
        super.onDestroy();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        ExoPlayer player = this.getPlayer();
        // Swiping the app away stops playback and empties the playlist. Stopping puts the player
        // in the idle state, and onPlaybackStateChanged answers that by passing null as the
        // notification's player.
        player.stop();
        player = this.getPlayer();
        player.clearMediaItems();
    }

    public final ExoPlayer getPlayer() {
        // The first call runs PlayerProvider, which always returns an ExoPlayer.
        return (ExoPlayer) player.getValue();
    }


    @Override
    public final IBinder onBind(Intent intent) {
        IBinder binder = super.onBind(intent);
        // The browser base class returns a binder only for the media-browser service action. Any
        // other bind gets a LocalBinder that hands the player to callers in the same process.
        return binder == null ? new LocalBinder(getPlayer()) : binder;
    }

    /**
     * Built with an ExoPlayer, but it exposes the player only through the Player interface.
     */
    public static final class LocalBinder extends Binder {
        public final Player player;

        public LocalBinder(ExoPlayer player) {
            super();

            this.player = player;
        }
    }

    /**
     * Gives the session queue a description for every window index, all taken from
     * currentMetadata. Every queue entry therefore shows the last prepared item.
     */
    public final class MediaDescriptionAdapter extends TimelineQueueNavigator {

        public MediaDescriptionAdapter(MediaSessionCompat mediaSession) {
            super(mediaSession);
        }

        @Override
        public final MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
            MediaMetadataCompat metaData = MediaPlaybackService.this.currentMetadata;

            return metaData.getDescription();
        }
    }

    public final class NotificationListener implements PlayerNotificationManager.NotificationListener {
        @Override
        public final void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
            // Foreground is entered at most once per ongoing run. isForegroundStarted blocks
            // repeat starts until onNotificationCancelled or a pause clears it.
            if (ongoing && !MediaPlaybackService.this.isForegroundStarted) {
                Context applicationContext = MediaPlaybackService.this.getApplicationContext();
                // Starting itself makes this a started service, so it keeps running after bound
                // clients disconnect. startForeground then attaches the player notification under
                // the given id.
                Intent serviceIntent = new Intent(MediaPlaybackService.this.getApplicationContext(), MediaPlaybackService.this.getClass());
                // foreground-service start on API 26+, plain start before that
                ContextCompat.startForegroundService(applicationContext, serviceIntent);
                MediaPlaybackService.this.startForeground(notificationId, notification);
                MediaPlaybackService.this.isForegroundStarted = true;
            }

        }

        @Override
        public final void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
            // A cancelled notification ends the session. The player stops, NavigationManager
            // observers get a NotificationState holding null, and the static metadata is cleared
            // so that onLoadChildren returns an empty list. The service then leaves the foreground
            // and stops itself.
            MediaPlaybackService.this.getPlayer().stop();
            NavigationManager.navigationLiveData.postValue(new NotificationState(null));
            NavigationManager.currentMetadata = null;
            // The notification is removed as well.
            MediaPlaybackService.this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            MediaPlaybackService.this.isForegroundStarted = false;
            MediaPlaybackService.this.stopSelf();
        }
    }

    /**
     * Only onPrepareFromUri does anything: it prepares media from metadata carried in the extras.
     * The other overrides are empty, so those requests are ignored.
     */
    public final class SessionCallback implements MediaSessionConnector.PlaybackPreparer
    {

        @Override
        public final long getSupportedPrepareActions() {
            // Only URI actions are advertised. MediaSessionConnector sends play-from-URI here too,
            // as onPrepareFromUri with playWhenReady set to true.
            return PlaybackStateCompat.ACTION_PREPARE_FROM_URI | PlaybackStateCompat.ACTION_PLAY_FROM_URI;
        }

        @Override
        public final void onPrepareFromMediaId(String mediaId, boolean playWhenReady, Bundle extras) {
        }

        @Override
        public final void onPrepareFromUri(Uri uri, boolean playWhenReady, Bundle bundle) {
            MediaMetadataCompat metaData = null;
            // The media URI is read from the metadata in the extras. If the bundle is null or
            // holds no "media_metadata", the player is left untouched.
            if (bundle != null) metaData = (MediaMetadataCompat) bundle.getParcelable("media_metadata");

            if (metaData != null) {
                // Stored before the player is rebuilt, so the queue navigator describes this item
                // once the new timeline appears.
                currentMetadata = metaData;
                // playWhenReady is set before prepare, so playback starts by itself once the
                // player is ready. stop and clearMediaItems then drop the previous item so the new
                // source replaces it.
                getPlayer().setPlayWhenReady(playWhenReady);
                ExoPlayer player = getPlayer();
                player.stop();

                player.clearMediaItems();
                ExoPlayer exoPlayer = getPlayer();
                Lazy exoDataSource = MediaPlaybackService.this.dataSourceFactory;

                DefaultDataSource.Factory dataSource = (DefaultDataSource.Factory) exoDataSource.getValue();

                MediaItem.Builder builder = new MediaItem.Builder();
                String mediaId = metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                // If there is no media id, the builder keeps its default.
                if (mediaId != null) builder.setMediaId(mediaId);

                String metaDataKey = MediaMetadataCompat.METADATA_KEY_MEDIA_URI;
                String mediaUri = metaData.getString(metaDataKey);
                Uri parsedUri = Uri.parse(mediaUri);
                builder.setUri(parsedUri);
                MediaMetadata.Builder metaDataBuilder = new MediaMetadata.Builder();

                // Only the title is copied into the player's metadata. A missing title becomes an
                // empty string.
                CharSequence title = metaData.getDescription().getTitle();
                String titleText = title != null ? title.toString() : null;
                if (titleText == null) titleText = "";
                metaDataBuilder.setTitle(titleText);

                builder.setMediaMetadata(metaDataBuilder.build());

                MediaItem mediaItem = builder.build();
                // A progressive source with the default extractors; an item without a URI stops here.
                exoPlayer.setMediaSource(new ProgressiveMediaSource.Factory(dataSource, new DefaultExtractorsFactory()).createMediaSource(mediaItem));
                exoPlayer = getPlayer();
                // prepare starts loading. The state moves through BUFFERING to READY, and
                // onPlaybackStateChanged then attaches the player to the notification again.
                exoPlayer.prepare();
            }

        }


        @Override
        public final void onPrepareFromSearch(String query, boolean playWhenReady, Bundle extras) {
        }
        @Override
        public final void onPrepare(boolean playWhenReady) {
        }

        /**
         * Returning false tells the connector that this preparer did not handle the custom
         * command.
         */
        @Override
        public final boolean onCommand(Player player, String command, Bundle extras, ResultReceiver cb) {
            return false;
        }
    }

    /**
     * Handles player events: it logs and shows errors, attaches or detaches the notification's
     * player, and leaves the foreground on pause.
     */
    public final class PlayerEventListener implements Player.Listener {
        @Override
        public final void onPlayerError(PlaybackException error) {
            String errorName;
            // Turns the numeric code into its constant name for the log line only. Codes not
            // listed here fall through to the default branch.
            switch (error.errorCode)
            {
                case ExoPlaybackException.ERROR_CODE_REMOTE_ERROR: {
                    errorName="ERROR_CODE_REMOTE_ERROR";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW: {
                    errorName="ERROR_CODE_BEHIND_LIVE_WINDOW";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_TIMEOUT: {
                    errorName="ERROR_CODE_TIMEOUT";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_FAILED_RUNTIME_CHECK: {
                    errorName="ERROR_CODE_FAILED_RUNTIME_CHECK";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_UNSPECIFIED: {
                    errorName="ERROR_CODE_IO_UNSPECIFIED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED: {
                    errorName="ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT: {
                    errorName="ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE: {
                    errorName="ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS: {
                    errorName="ERROR_CODE_IO_BAD_HTTP_STATUS";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND: {
                    errorName="ERROR_CODE_IO_FILE_NOT_FOUND";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_NO_PERMISSION: {
                    errorName="ERROR_CODE_IO_NO_PERMISSION";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED: {
                    errorName="ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE: {
                    errorName="ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED: {
                    errorName="ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED: {
                    errorName="ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED: {
                    errorName="ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED: {
                    errorName="ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DECODER_INIT_FAILED: {
                    errorName="ERROR_CODE_DECODER_INIT_FAILED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DECODER_QUERY_FAILED: {
                    errorName="ERROR_CODE_DECODER_QUERY_FAILED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DECODING_FAILED: {
                    errorName="ERROR_CODE_DECODING_FAILED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES: {
                    errorName="ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED: {
                    errorName="ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED: {
                    errorName="ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_AUDIO_TRACK_WRITE_FAILED: {
                    errorName="ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_UNSPECIFIED: {
                    errorName="ERROR_CODE_DRM_UNSPECIFIED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_SCHEME_UNSUPPORTED: {
                    errorName="ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_PROVISIONING_FAILED: {
                    errorName="ERROR_CODE_DRM_PROVISIONING_FAILED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_CONTENT_ERROR: {
                    errorName="ERROR_CODE_DRM_CONTENT_ERROR";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED: {
                    errorName="ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_DISALLOWED_OPERATION: {
                    errorName="ERROR_CODE_DRM_DISALLOWED_OPERATION";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_SYSTEM_ERROR: {
                    errorName="ERROR_CODE_DRM_SYSTEM_ERROR";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_DEVICE_REVOKED: {
                    errorName="ERROR_CODE_DRM_DEVICE_REVOKED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_DRM_LICENSE_EXPIRED: {
                    errorName="ERROR_CODE_DRM_LICENSE_EXPIRED";
                    break;
                }
                case ExoPlaybackException.ERROR_CODE_UNSPECIFIED: {
                    errorName="ERROR_CODE_UNSPECIFIED";
                    break;
                }
                default: {
                    // Unlisted codes at or above 1000000 are logged as custom codes and lower ones
                    // as invalid. For example, 1000005 gives "custom error code" and 42 gives
                    // "invalid error code".
                    errorName = error.errorCode >= 1000000 ? "custom error code" : "invalid error code";
                    break;
                }
            }
            // The line has the form "Player error: <code>: <name>: <message>", for example with
            // the name ERROR_CODE_TIMEOUT for a timeout.
            FileLogging.logMessage("Player error: "+error.errorCode+": "+errorName+": "+error.getMessage());
            // Only a file-not-found error gets its own message. Every other code shows the generic
            // error string.
            Toast.makeText(getApplicationContext(), error.errorCode == ExoPlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ? R.string.error_media_not_found : R.string.error,Toast.LENGTH_LONG).show();
        }

        @Override
        public final void onPlaybackStateChanged(int playbackState) {
            // The notification shows the player only while it is buffering or ready. Idle and
            // ended detach it by passing null.
            if (playbackState == Player.STATE_BUFFERING || playbackState == Player.STATE_READY) {
                SaPlayerNotificationManager helper = MediaPlaybackService.this.notificationManager;
                ExoPlayer currentPlayer = getPlayer();
                helper.getNotificationManager().setPlayer(currentPlayer);
            } else notificationManager.getNotificationManager().setPlayer(null);

        }

        @Override
        public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            // Detached: the notification stays posted while the service leaves the foreground.
            if (!playWhenReady) {
                MediaPlaybackService.this.stopForeground(Service.STOP_FOREGROUND_DETACH);
                // Clearing the flag lets the next ongoing notification post call startForeground
                // again when playback resumes.
                MediaPlaybackService.this.isForegroundStarted = false;
            }
        }
    }

    private final class PlayerProvider extends Lambda implements Function0 {
        @Override
        public final Object invoke() {
            ExoPlayer.Builder builder = new ExoPlayer.Builder(MediaPlaybackService.this);
            // Seek back and seek forward each move 30000 ms, that is 30 seconds, for the session
            // and notification seek actions.
            builder.setSeekBackIncrementMs(30000L);
            builder.setSeekForwardIncrementMs(30000L);
            final ExoPlayer exoPlayer = builder.build();
            MediaPlaybackService service = MediaPlaybackService.this;
            AudioAttributes audioAttributes = service.audioAttributes;

            // apply the audio attributes and let the player handle audio focus
            exoPlayer.setAudioAttributes(audioAttributes, true);
            // Playback pauses when audio output becomes noisy, for example when headphones are
            // unplugged.
            exoPlayer.setHandleAudioBecomingNoisy(true);
            // Added once, because the lazy runs only once. onDestroy removes this same instance.
            exoPlayer.addListener(service.playerListener);

            PlaybackParameters playbackParameters = exoPlayer.getPlaybackParameters();
            // Speed comes from stored preferences, and pitch keeps the player's current value. For
            // example, a stored speed of 1.5 with the default pitch of 1.0 gives
            // PlaybackParameters(1.5, 1.0).
            float speed = AppPreferences.getPlayerSpeed();

            exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, playbackParameters.pitch));
            return exoPlayer;
        }

        PlayerProvider() {
            super(0);
        }
    }

    private final class DataSourceFactoryProvider extends Lambda implements Function0 {
        @Override
        public final Object invoke() {
            // The HTTP factory is used for network URIs only. DefaultDataSource.Factory wraps it
            // and reads local schemes such as file and content with its own readers.
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory();
            Context context = MediaPlaybackService.this;

            String appName = context.getString(R.string.app_name);
            // Stays "?" when the package lookup throws NameNotFoundException, since the catch
            // leaves it unchanged.
            String versionName = "?";

            try {
                Context packageContext = MediaPlaybackService.this;
                String packageName = packageContext.getPackageName();

                versionName = packageContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            String separator = "/";
            String platformPrefix = " (Linux;Android ";
            // The user agent becomes "<app name>/<version> (Linux;Android <release>) ExoPlayerLib/…". For
            // example, app name "A", version "1.0" and release "13" give "A/1.0 (Linux;Android 13)
            // ExoPlayerLib/…".
            httpFactory.setUserAgent(appName + separator + versionName + platformPrefix + Build.VERSION.RELEASE + ") ExoPlayerLib/2.18.7");

            return new DefaultDataSource.Factory(MediaPlaybackService.this, httpFactory);
        }

        DataSourceFactoryProvider() {
            super(0);
        }
    }
}
