package com.wellazo.webwrapper;

import android.net.Uri;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.k0_2;
import androidx.lifecycle.u;

import app.concurrency.AppPreferences;
import app.notification2.MusicServiceConnection;
import app.webmain.DefaultMainRepository;
import app.webmain.MainRepository;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.w_2;

import listeners.MediaMetadataObserver;
import listeners.PlayerReadyObserver;

public final class PlayerViewModel extends ViewModel {

    public final u progressVisibility;
    public final u titleText;
    public boolean initialized;
    public final PlayerReadyObserver connectionObserver;
    public final MediaMetadataObserver metadataObserver;
    public Uri currentUri;
    public final MainRepository repository;
    public final MusicServiceConnection musicServiceConnection;

    public PlayerViewModel(MainRepository repository, MusicServiceConnection musicServiceConnection) {
        this.repository = repository;
        this.musicServiceConnection = musicServiceConnection;

        progressVisibility = k0_2.a(musicServiceConnection.playbackState, StateVisibility.INSTANCE);
        titleText = k0_2.a(musicServiceConnection.metadata, TitleSelector.INSTANCE);
        connectionObserver = new PlayerReadyObserver(this);
        metadataObserver = new MediaMetadataObserver(this);
        // observeForever holds these observers until they are removed, so each registration here
        // must be matched in onCleared.
        musicServiceConnection.player.observeForever(connectionObserver);
        repository.getMediaMetadata().observeForever(metadataObserver);
    }

    /**
     * Adds delta to the stored speed and accepts only results in (0, 2]. For example, 1.5 + 0.5 =
     * 2.0 is applied, while 1.75 + 0.5 = 2.25 changes nothing.
     */
    public static void setPlaybackSpeed(w_2 player, float delta) {
        float speed = AppPreferences.getPlayerSpeed() + delta;
        if(speed > 0F && speed <= 2F){
            // commit writes synchronously. The cached field is updated too, so both agree.
            AppPreferences.preferences.edit().putFloat("playerSpeed", speed).commit();
            AppPreferences.playerSpeed = speed;
            if (player != null) {
                PlaybackParameters currentParameters = player.c();
                // Only the speed changes; the other value of the current parameters is carried
                // over. With a null player the speed is only stored.
                player.d(new PlaybackParameters(AppPreferences.getPlayerSpeed(), currentParameters.b));
            }
        }
    }

    @Override
    public final void onCleared() {
        musicServiceConnection.player.removeObserver(connectionObserver);
        repository.getMediaMetadata().removeObserver(metadataObserver);
        super.onCleared();
    }

    public static final class Factory extends ViewModelProvider.NewInstanceFactory {

        public final MainRepository repository;
        public final MusicServiceConnection musicServiceConnection;

        public Factory(MusicServiceConnection musicServiceConnection) {
            // The repository is always DefaultMainRepository.INSTANCE.
            this.repository = DefaultMainRepository.INSTANCE;
            this.musicServiceConnection = musicServiceConnection;
        }

        @Override
        public final <T extends ViewModel> T create(Class<T> modelClass) {
            // noinspection unchecked
            return (T) new PlayerViewModel(repository, musicServiceConnection);
        }
    }
}
