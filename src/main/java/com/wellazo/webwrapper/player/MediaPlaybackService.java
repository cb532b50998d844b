package com.wellazo.webwrapper.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.Toast;

import app.concurrency.AppPreferences;
import app.concurrency.FileLogging;
import app.notification2.NowPlayingState;
import app.notification2.PlayerNotificationHelper;
import app.webmain.MediaRepository;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.q;
import com.google.android.exoplayer2.r_2;
import com.google.android.exoplayer2.v_2;
import com.google.android.exoplayer2.w_2;
import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import n6.n_2;
import n6.o_2;

import o6.b0;

/**
 * Browser service that owns one lazily built player, the media session with its connector, and the
 * player notification. Only this app's own package can browse, and the root lists at most the
 * current media item.
 */
public final class MediaPlaybackService extends i1.c_2 {
    public static final int DEFAULT_FLAGS = 0;
    public PlayerNotificationHelper notificationManager;
    public boolean isForegroundStarted;
    /**
     * Applied once, when PlayerProvider first builds the player.
     */
    public final com.google.android.exoplayer2.audio.a_2 audioAttributes = new com.google.android.exoplayer2.audio.a_2(2, 0, 1, 1, 0);
    public MediaMetadataCompat currentMetadata;
    /**
     * Built on the first getPlayer() call; every later call returns that same instance.
     */
    public final kd.k_2 player = k7.a_2.Q(new PlayerProvider());
    public MediaSessionCompat mediaSession;

    /**
     * Also lazy: the factory is built on the first prepare request and then reused for every later
     * item.
     */
    public final kd.k_2 dataSourceFactory = k7.a_2.Q(new DataSourceFactoryProvider());

    public final PlayerEventListener playerListener = new PlayerEventListener();

    public final MediaRepository repository = MediaRepository.INSTANCE;

    @Override
    public final i1.c_2.a_2 b(String clientPackageName) {
        // Only a caller with this app's package name gets a root; every other caller receives
        // null.
        return clientPackageName.equals(getApplicationContext().getPackageName()) ? new i1.c_2.a_2(null, "media_root_id") : null;
    }


    @Override
    public final void c(String parentId, i1.c_2.h_2<List<MediaBrowserCompat.MediaItem>> result) {
        // Only the root id is answered. For any other parent id, result is never given a list.
        if ("media_root_id".equals(parentId)) {
            MediaMetadataCompat media = MediaRepository.currentMedia;
            if (media != null) {
                // The flags are narrowed from long to int, and an absent key gives 0.
                MediaBrowserCompat.MediaItem item = new MediaBrowserCompat.MediaItem(media.b(), (int) media.a.getLong("com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS", 0L));
                // The list always holds exactly one item. With no current media, an empty list is
                // sent instead.
                List<MediaBrowserCompat.MediaItem> list = new ArrayList<>(new ld.e_2(new MediaBrowserCompat.MediaItem[]{item}, true));
                result.b(list);
            } else result.b(new ArrayList<>());
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();


        Intent sessionIntent = new Intent(this, MainActivity.class);
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on. This intent only reopens
        // MainActivity.
        PendingIntent sessionActivityPendingIntent = PendingIntent.getActivity(this, 0, sessionIntent, PendingIntent.FLAG_IMMUTABLE);
        MediaSessionCompat mediaSession = new MediaSessionCompat(getBaseContext());
        mediaSession.a.a.setSessionActivity(sessionActivityPendingIntent);
        mediaSession.c(true);
        this.mediaSession = mediaSession;
        MediaSessionCompat mediaSession2 = this.mediaSession;

        MediaSessionCompat.Token token = mediaSession2.a.b;
        // The token may be assigned once per service instance. Reaching this with f_3 already set
        // throws IllegalStateException.
        if (token == null) throw new IllegalArgumentException("Session token may not be null");
        if (f_3 != null)
            throw new IllegalStateException("The session token has already been set");
        f_3 = token;
        i1.c_2.d_2 impl = a;
        // the browser implementation is an inner instance of this service, so its handler is this service's
        this.e.a(new i1.d_2(impl, token));
        MediaSessionCompat mediaSession3 = this.mediaSession;

        MediaSessionCompat.Token sessionToken = mediaSession3.a.b;
        // The listener moves the service into the foreground when an ongoing notification is
        // posted, and back out when it is cancelled.
        NotificationListener notificationListener = new NotificationListener();

        this.notificationManager = new PlayerNotificationHelper(this,
                sessionToken,
                notificationListener);

        Object connectorStaticValue = c5.a_2.n;
        MediaSessionCompat mediaSession1 = this.mediaSession;

        c5.a_2 mediaSessionConnector = new c5.a_2(mediaSession1);
        w_2 currentPlayer = this.getPlayer();

        // A null player always passes this check. A non-null player passes only when O() is the
        // same as the connector's b.
        boolean playerMatchesLooper;
        label26:
        {
            if (currentPlayer != null) {
                if (currentPlayer.O() != mediaSessionConnector.b) {
                    playerMatchesLooper = false;
                    break label26;
                }
            }

            playerMatchesLooper = true;
        }


        o6.a_2.b(playerMatchesLooper);
        w_2 previousPlayer = mediaSessionConnector.i;
        if (previousPlayer != null) previousPlayer.t(mediaSessionConnector.c);

        mediaSessionConnector.i = currentPlayer;
        if (currentPlayer != null) currentPlayer.C(mediaSessionConnector.c);

        mediaSessionConnector.e();
        mediaSessionConnector.d();
        SessionCallback callback = new SessionCallback();
        c5.a_2.e_2 previousCallback = mediaSessionConnector.j;
        // Swap only when a different callback is given. The old callback leaves d and the new one
        // is added once, so d never holds duplicates.
        if (previousCallback != callback) {
            if (previousCallback != null) {
                mediaSessionConnector.d.remove(previousCallback);
            }

            mediaSessionConnector.j = callback;
            if (!mediaSessionConnector.d.contains(callback)) {
                mediaSessionConnector.d.add(callback);
            }

            mediaSessionConnector.e();
        }

        MediaSessionCompat mediaSession4 = this.mediaSession;

        MediaDescriptionAdapter descriptionAdapter = new MediaDescriptionAdapter(mediaSession4);
        c5.a_2.f previousNavigator = mediaSessionConnector.k;
        // The description adapter follows the same replace-once rule as the callback.
        if (previousNavigator != descriptionAdapter) {
            if (previousNavigator != null) {
                mediaSessionConnector.d.remove(previousNavigator);
            }

            mediaSessionConnector.k = descriptionAdapter;
            if (!mediaSessionConnector.d.contains(descriptionAdapter)) {
                mediaSessionConnector.d.add(descriptionAdapter);
            }

        }


        PlayerNotificationHelper notificationManager = this.notificationManager;
        com.google.android.exoplayer2.j_2 player = this.getPlayer();

        // The notification gets the player now. PlayerEventListener.I later passes the player or
        // null as the playback state changes.
        notificationManager.playerNotificationManager.b(player);
    }


    @Override
    public final void onDestroy() {
        MediaSessionCompat mediaSessionCompat = this.mediaSession;
        mediaSessionCompat.c(false);
        MediaSessionCompat.c_2 mImpl = mediaSessionCompat.a;
        mImpl.e = true;
        mImpl.f.kill();
        // On API 27 only, pending messages on the platform session's private mCallback handler are
        // cleared by reflection. Any failure is logged and teardown continues.
        if (Build.VERSION.SDK_INT == 27) {
            try {
                Field field = mImpl.a.getClass().getDeclaredField("mCallback");
                field.setAccessible(true);
                Handler mCallback = (Handler) field.get(mImpl.a);
                if (mCallback != null) {
                    mCallback.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
            }
        }

        mImpl.a.setCallback(null);
        mImpl.a.release();
        com.google.android.exoplayer2.j_2 player = this.getPlayer();
        // The listener is removed before release, so no error or state callback runs on the
        // released player.
        player.t(playerListener);

        com.google.android.exoplayer2.j_2 player1 = this.getPlayer();
        player1.a();
        super.onDestroy();
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        // Removing the task stops playback. The service itself is not stopped here.
        super.onTaskRemoved(rootIntent);
        com.google.android.exoplayer2.j_2 player = this.getPlayer();
        player.stop();
        player = this.getPlayer();
        player.o();
    }

    public final com.google.android.exoplayer2.j_2 getPlayer() {
        // The first call runs PlayerProvider, which always returns a k_2.
        return (com.google.android.exoplayer2.j_2) player.getValue();
    }


    @Override
    public final IBinder onBind(Intent intent) {
        // Browser clients get the base binder. Only when the base returns null does the caller get
        // a LocalBinder holding the player directly.
        IBinder binder = super.onBind(intent);
        return binder == null ? new LocalBinder(getPlayer()) : binder;
    }

    /**
     * Hands in-process callers the player itself.
     */
    public static final class LocalBinder extends Binder {
        public final w_2 player;

        public LocalBinder(com.google.android.exoplayer2.j_2 player) {
            super();

            this.player = player;
        }
    }

    public final class MediaDescriptionAdapter extends c5.b_2 {

        public MediaDescriptionAdapter(MediaSessionCompat mediaSession) {
            super(mediaSession);
        }

        @Override
        public final MediaDescriptionCompat n(w_2 player) {
            MediaMetadataCompat metaData = MediaPlaybackService.this.currentMetadata;

            return metaData.b();
        }
    }

    public final class NotificationListener implements m6.e_2.e_3 {
        @Override
        public final void a(int notificationId, Notification notification, boolean ongoing) {
            // Foreground is entered at most once per ongoing run. isForegroundStarted blocks
            // repeat starts until b() clears it.
            if (ongoing && !MediaPlaybackService.this.isForegroundStarted) {
                Context applicationContext = MediaPlaybackService.this.getApplicationContext();
                Intent serviceIntent = new Intent(MediaPlaybackService.this.getApplicationContext(), MediaPlaybackService.this.getClass());
                Object compatLock = d0.a_2.a;
                // foreground-service start on API 26+, plain start before that
                if (Build.VERSION.SDK_INT >= 26) {
                    d0.a_2.f.b(applicationContext, serviceIntent);
                } else {
                    applicationContext.startService(serviceIntent);
                }
                // After a foreground-service start on API 26+, startForeground must be called
                // promptly, or the system stops the app.
                MediaPlaybackService.this.startForeground(notificationId, notification);
                MediaPlaybackService.this.isForegroundStarted = true;
            }

        }

        @Override
        public final void b() {
            int flags = MediaPlaybackService.DEFAULT_FLAGS;
            // Order: stop playback, clear the shared now-playing state and current media, then
            // leave the foreground and stop. Resetting the flag lets a later ongoing notification
            // enter the foreground again.
            MediaPlaybackService.this.getPlayer().stop();
            MediaRepository.nowPlaying.postValue(new NowPlayingState(null));
            MediaRepository.currentMedia = null;
            // 1 is STOP_FOREGROUND_REMOVE, so the notification is removed as well.
            MediaPlaybackService.this.stopForeground(1);
            MediaPlaybackService.this.isForegroundStarted = false;
            MediaPlaybackService.this.stopSelf();
        }
    }

    /**
     * Only j does anything: it prepares media from metadata carried in the extras. The other
     * overrides are empty, so those requests are ignored.
     */
    public final class SessionCallback implements c5.a_2.e_2
    {

        @Override
        public final void m(String mediaId) {
        }

        @Override
        public final void j(Uri uri, boolean playWhenReady, Bundle bundle) {
            MediaMetadataCompat metaData = null;
            // A request without a "media_metadata" Parcelable in its extras is ignored. The uri
            // argument is never used; the item's URI comes from the metadata.
            if (bundle != null) metaData = (MediaMetadataCompat) bundle.getParcelable("media_metadata");

            if (metaData != null) {
                currentMetadata = metaData;
                getPlayer().z(playWhenReady);
                com.google.android.exoplayer2.j_2 player = getPlayer();
                // Whatever was loaded is stopped before the new source is set.
                player.stop();

                com.google.android.exoplayer2.j_2 player1 = getPlayer();
                player1.o();
                com.google.android.exoplayer2.j_2 exoPlayer = getPlayer();
                kd.k_2 exoDataSource = MediaPlaybackService.this.dataSourceFactory;

                n_2.a_2 dataSource = (n_2.a_2) exoDataSource.getValue();

                q.a_2 builder = new q.a_2();
                String mediaId = metaData.c(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                // The id is optional; without it the builder keeps its default.
                if (mediaId != null) builder.a = mediaId;

                String metaDataKey = MediaMetadataCompat.METADATA_KEY_MEDIA_URI;
                String mediaUri = metaData.c(metaDataKey);
                // If METADATA_KEY_MEDIA_URI is absent, mediaUri is null, and Uri.parse(null)
                // throws NullPointerException.
                Uri parsedUri = Uri.parse(mediaUri);
                builder.b = parsedUri;
                r_2.a_2 metaDataBuilder = new r_2.a_2();

                CharSequence title = metaData.b().b;
                String titleText = title != null ? title.toString() : null;
                // A missing title becomes the empty string rather than null.
                if (titleText == null) titleText = "";
                metaDataBuilder.a = titleText;

                builder.g = new r_2(metaDataBuilder);

                q mediaItem = builder.a();
                d5.f extractorsFactory = new d5.f();
                s0.b_2 extractorFactory = new s0.b_2(extractorsFactory, 8);
                Object drmLock = new Object();
                com.google.android.exoplayer2.upstream.a_2 loadErrorPolicy = new com.google.android.exoplayer2.upstream.a_2();

                // 1024 * 1024 = 1,048,576, passed as the last argument of the source.
                int DEFAULT_BUFFER_SEGMENT_SIZE = 1024 * 1024;
                // Throws NullPointerException if mediaItem.b is null, so such an item stops here.
                mediaItem.b.getClass();
                Object tag = mediaItem.b.g;


                com.google.android.exoplayer2.drm.d_2 drmSessionManager;

                q.d_2 drmConfiguration = mediaItem.b.c;
                // An item without a DRM configuration, or with b0.a below 18, uses the default
                // d_2.a.
                if (drmConfiguration != null && b0.a >= 18) {
                    synchronized(drmLock) {
                        DefaultDrmSessionManager manager = null;
                        if (!b0.a(drmConfiguration, null)) {
                            manager = com.google.android.exoplayer2.drm.a_2.a(drmConfiguration);
                        }

                        manager.getClass();
                        drmSessionManager = manager;
                    }
                } else drmSessionManager = com.google.android.exoplayer2.drm.d_2.a;

                exoPlayer.l(new z5.v_2(mediaItem, dataSource, extractorFactory, drmSessionManager, loadErrorPolicy, DEFAULT_BUFFER_SEGMENT_SIZE));
                exoPlayer = getPlayer();
                exoPlayer.f();
            }

        }


        @Override
        public final void d(String query) {
        }
        @Override
        public final void h() {
        }

        @Override
        public final void i() {
        }
        @Override
        public final void a(w_2 player, String command) {
        }
    }

    public final class PlayerEventListener implements w_2.c_2 {
        @Override
        public final void A(ExoPlaybackException error) {
            String errorName;
            // The name is used only in the log line below.
            switch (error.a)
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
                    // Codes not listed are labelled by range. For example, 1000001 logs as "custom
                    // error code" and 9999 as "invalid error code".
                    errorName = error.a >= 1000000 ? "custom error code" : "invalid error code";
                    break;
                }
            }
            FileLogging.logMessage("Player error: "+error.a+": "+errorName+": "+error.getMessage());
            // Only file-not-found gets its own message; every other code shows the generic error
            // string.
            Toast.makeText(getApplicationContext(), error.a == ExoPlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND ? R.string.error_media_not_found : R.string.error,Toast.LENGTH_LONG).show();
        }

        @Override
        public final void I(int playbackState) {
            // The notification keeps the player only while buffering or ready. Any other state
            // passes null.
            if (playbackState == w_2.STATE_BUFFERING || playbackState == w_2.STATE_READY) {
                PlayerNotificationHelper helper = MediaPlaybackService.this.notificationManager;
                com.google.android.exoplayer2.j_2 currentPlayer = getPlayer();
                helper.playerNotificationManager.b(currentPlayer);
            } else notificationManager.playerNotificationManager.b(null);

        }

        @Override
        public final void G(int reason, boolean playWhenReady) {
            // 2 is STOP_FOREGROUND_DETACH: the notification stays posted while the service leaves
            // the foreground.
            if (!playWhenReady) MediaPlaybackService.this.stopForeground(2);
        }
    }

    private final class PlayerProvider extends Lambda implements Function0 {
        @Override
        public final Object invoke() {
            com.google.android.exoplayer2.j_2.b_2 builder = new com.google.android.exoplayer2.j_2.b_2(MediaPlaybackService.this);
            // Each check on !builder.t runs before a write. t is set last, so every write happens
            // while it is still false.
            o6.a_2.d(!builder.t);
            builder.n = 30000L;
            o6.a_2.d(!builder.t);
            builder.o = 30000L;
            o6.a_2.d(!builder.t);
            builder.t = true;
            final com.google.android.exoplayer2.k_2 exoPlayer = new com.google.android.exoplayer2.k_2(builder);
            MediaPlaybackService service = MediaPlaybackService.this;
            com.google.android.exoplayer2.audio.a_2 audioAttributes = service.audioAttributes;

            // apply the audio attributes and re-evaluate audio focus
            exoPlayer.s0();
            if (!exoPlayer.a0) {
                // Only a changed value is stored and pushed to the players and listeners. The
                // focus steps below run even when the value is equal.
                if (!b0.a(exoPlayer.V, audioAttributes)) {
                    exoPlayer.V = audioAttributes;


                    exoPlayer.l0(1, 3, audioAttributes);
                    exoPlayer.B.b(b0.r(audioAttributes.c));
                    exoPlayer.l.b(20, new c0.b_2(audioAttributes, 4));
                }

                exoPlayer.A.c(audioAttributes);
                exoPlayer.h.d(audioAttributes);
                boolean playWhenReady = exoPlayer.m();
                int playerCommand = exoPlayer.A.e(exoPlayer.i(), playWhenReady);
                byte changeReason = 1;

                // The reason is 1 by default and 2 when playback was wanted but the returned
                // command is not 1. For example, playWhenReady true with command 0 gives 2.
                if (playWhenReady && playerCommand != 1) changeReason = 2;
                exoPlayer.p0(playerCommand, changeReason, playWhenReady);
                exoPlayer.l.a();
            }

            exoPlayer.s0();
            if (!exoPlayer.a0) exoPlayer.z.a(true);
            // Attached at creation, so errors and state changes are seen from the first item on.
            exoPlayer.C(service.playerListener);

            v_2 playbackParameters = exoPlayer.c();
            // The saved speed is applied, and the second parameter is kept from the current
            // values.
            float speed = AppPreferences.getPlayerSpeed();

            exoPlayer.d(new v_2(speed, playbackParameters.b));
            return exoPlayer;
        }

        PlayerProvider() {
            super(0);
        }
    }

    private final class DataSourceFactoryProvider extends Lambda implements Function0 {
        @Override
        public final Object invoke() {
            o_2.a_2 httpFactory = new o_2.a_2();
            Context context = MediaPlaybackService.this;

            String appName = context.getString(R.string.app_name);
            String versionName = "?";

            int sdkInt = b0.a;
            // If the package lookup fails, the version stays "?" instead of failing.
            try {
                Context packageContext = MediaPlaybackService.this;
                String packageName = packageContext.getPackageName();

                versionName = packageContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            String separator = "/";
            String platformPrefix = " (Linux;Android ";
            // b becomes "<app name>/<version> (Linux;Android <release>) ExoPlayerLib/…". For
            // example, app name "A", version "1.0" and release "13" give "A/1.0 (Linux;Android 13)
            // ExoPlayerLib/…".
            httpFactory.b = appName + separator + versionName + platformPrefix + Build.VERSION.RELEASE + ") ExoPlayerLib/2.18.7";

            return new n_2.a_2(MediaPlaybackService.this, httpFactory);
        }

        DataSourceFactoryProvider() {
            super(0);
        }
    }
}
