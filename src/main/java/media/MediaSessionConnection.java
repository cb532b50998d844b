/*
 * Connects a MediaBrowserCompat to the given service as soon as it is constructed. Once connected,
 * it builds a MediaControllerCompat from the session token and mirrors the controller's callbacks
 * into three LiveData fields. isConnected becomes true only after the controller and its callback
 * exist. It becomes false on suspension, failed connection or a destroyed session.
 */
package media;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.lifecycle.MutableLiveData;

/**
 * The process-wide browser connection to MediaPlaybackService: whether it is connected, the
 * session's playback state and metadata, and its transport controls.
 */
public final class MediaSessionConnection {
    public static final Object LOCK = new Object();
    public static volatile MediaSessionConnection instance;

    public final MutableLiveData<Boolean> isConnected = new MutableLiveData<>(false);
    /**
     * Starts as STATE_NONE with position 0 and speed 0, so observers see a defined state before
     * any connection.
     */
    public final MutableLiveData<PlaybackStateCompat> playbackState = new MutableLiveData<>(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_NONE, 0, 0f).build());
    /**
     * Holds no value until the session first reports metadata.
     */
    public final MutableLiveData<MediaMetadataCompat> nowPlaying = new MutableLiveData<>();
    public final MediaBrowserCompat mediaBrowser;
    /**
     * Set only in onConnected. getTransportControls depends on it, so it must not be called before
     * isConnected has turned true.
     */
    public MediaControllerCompat mediaController;

    public MediaSessionConnection(final Context context, ComponentName serviceComponent) {
        mediaBrowser = new MediaBrowserCompat(context, serviceComponent, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                mediaController = new MediaControllerCompat(context, mediaBrowser.getSessionToken());
                mediaController.registerCallback(new MediaControllerCompat.Callback() {
                    @Override
                    public void onPlaybackStateChanged(PlaybackStateCompat state) {
                        // postValue works from any thread. Null states and metadata are skipped,
                        // so observers keep the last non-null value.
                        if (state != null) playbackState.postValue(state);
                    }

                    @Override
                    public void onMetadataChanged(MediaMetadataCompat metadata) {
                        if (metadata != null) nowPlaying.postValue(metadata);
                    }

                    @Override
                    public void onSessionDestroyed() {
                        isConnected.postValue(false);
                    }
                });
                // Posted after the controller is built and its callback registered, so an observer
                // reacting to true finds mediaController set.
                isConnected.postValue(true);
            }

            @Override
            public void onConnectionSuspended() {
                isConnected.postValue(false);
            }

            @Override
            public void onConnectionFailed() {
                isConnected.postValue(false);
            }
        }, null);
        // The connection starts inside the constructor. The callbacks above fire later, so the
        // LiveData fields hold their initial values at first.
        mediaBrowser.connect();
    }

    public final MediaControllerCompat.TransportControls getTransportControls() {
        return mediaController.getTransportControls();
    }
}
