/*
 * View model for the media player screen. It derives progress visibility and title text from the
 * media session connection's playback state and now-playing metadata. It also registers two
 * observers with observeForever, one on the connection state and one on the navigation provider's
 * live data. onCleared removes both, since observeForever has no lifecycle to end them.
 */
package com.wellazo.webwrapper;

import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.concurrency.AppPreferences;
import app.webmain.NavigationManager;
import app.webmain.NavigationProvider;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import listeners.MediaMetadataObserver;
import listeners.PlayerReadyObserver;

import media.MediaSessionConnection;

public final class PlayerViewModel extends ViewModel {

    public final LiveData progressVisibility;
    public final LiveData titleText;
    public boolean initialized;
    public final PlayerReadyObserver connectionObserver;
    public final MediaMetadataObserver metadataObserver;
    public Uri currentUri;
    public final NavigationProvider repository;
    public final MediaSessionConnection musicServiceConnection;

    public PlayerViewModel(NavigationProvider repository, MediaSessionConnection musicServiceConnection) {
        this.repository = repository;
        this.musicServiceConnection = musicServiceConnection;

        // Both are mapped live data, so they update only while something observes them.
        progressVisibility = Transformations.map(musicServiceConnection.playbackState, StateVisibility.INSTANCE);
        titleText = Transformations.map(musicServiceConnection.nowPlaying, TitleSelector.INSTANCE);
        connectionObserver = new PlayerReadyObserver(this);
        metadataObserver = new MediaMetadataObserver(this);
        musicServiceConnection.isConnected.observeForever(connectionObserver);
        repository.getLiveData().observeForever(metadataObserver);
    }

    /**
     * Adds delta to the stored speed and applies the result only when it lies in (0, 2]; e.g. 1.75
     * + 0.5 = 2.25 is rejected and nothing changes, while 1.5 + 0.5 = 2.0 is saved and applied.
     */
    public static void setPlaybackSpeed(Player player, float delta) {
        float speed = AppPreferences.getPlayerSpeed() + delta;
        if(speed > 0F && speed <= 2F){
            // commit writes the preference synchronously, before the in-memory copy is updated.
            AppPreferences.prefs.edit().putFloat("playerSpeed", speed).commit();
            AppPreferences.playerSpeed = speed;
            if (player != null) {
                PlaybackParameters currentParameters = player.getPlaybackParameters();
                // The pitch is kept from the current parameters; only the speed changes.
                player.setPlaybackParameters(new PlaybackParameters(AppPreferences.getPlayerSpeed(), currentParameters.pitch));
            }
        }
    }

    @Override
    public final void onCleared() {
        musicServiceConnection.isConnected.removeObserver(connectionObserver);
        repository.getLiveData().removeObserver(metadataObserver);
        super.onCleared();
    }

    public static final class Factory extends ViewModelProvider.NewInstanceFactory {

        public final NavigationProvider repository;
        public final MediaSessionConnection musicServiceConnection;

        public Factory(MediaSessionConnection musicServiceConnection) {
            // The repository is always NavigationManager.INSTANCE.
            this.repository = NavigationManager.INSTANCE;
            this.musicServiceConnection = musicServiceConnection;
        }

        @Override
        public final <T extends ViewModel> T create(Class<T> modelClass) {
            // noinspection unchecked
            return (T) new PlayerViewModel(repository, musicServiceConnection);
        }
    }
}
