/*
 * Reacts to each NotificationState by starting its media through the music service connection's
 * transport controls, and stores the media URI in currentUri, which MainClickListener reads for
 * downloads. It shares the initialized flag with PlayerReadyObserver, which calls play() only
 * while the flag is true. Here the flag is set true when a snapshot arrives while disconnected,
 * and false when connected.
 */
package listeners;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.lifecycle.Observer;

import com.wellazo.webwrapper.PlayerViewModel;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import notification.NotificationState;

public final class MediaMetadataObserver implements Observer {
   public final PlayerViewModel viewModel;

   public MediaMetadataObserver(PlayerViewModel viewModel) {
      this.viewModel = viewModel;
   }

   @Override
   public final void onChanged(Object value) {
      PlayerViewModel viewModel = this.viewModel;
      NotificationState snapshot = (NotificationState)value;
      if (snapshot != null) {
         // Comparing with Boolean.TRUE treats a null connection value as not connected.
         if (Intrinsics.areEqual(viewModel.musicServiceConnection.isConnected.getValue(), Boolean.TRUE)) {
            viewModel.initialized = false;
            MediaMetadataCompat metadata = snapshot.metadata;
            if (metadata != null) {
               String mediaUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
               Uri uri = Uri.parse(mediaUri);
               viewModel.currentUri = uri;
               viewModel.initialized = false;
               MediaMetadataCompat nowPlaying = (MediaMetadataCompat)viewModel.musicServiceConnection.nowPlaying.getValue();
               MediaControllerCompat.TransportControls controls = viewModel.musicServiceConnection.getTransportControls();
               PlaybackStateCompat playbackState = (PlaybackStateCompat)viewModel.musicServiceConnection.playbackState.getValue();
               boolean playing = false;
               if (playbackState != null) {
                  int state = playbackState.getState();
                  // These three state codes count as active; a null playback state or any other
                  // code counts as idle.
                  if (state == 6 || state == 3 || state == 2) {
                     playing = true;
                  }
               }

               // Playback restarts unless the player is active on the same media id. Example:
               // state 3 with equal ids skips the call, while state 3 with a different id, or
               // state 1 with any id, calls playFromUri. Two null ids compare equal.
               if (!playing || !Intrinsics.areEqual(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID), nowPlaying != null ? nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) : null)) {
                  String playUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
                  Uri playbackUri = Uri.parse(playUri);
                  Bundle extras = new Bundle();
                  // The full metadata travels in the extras under media_metadata.
                  extras.putParcelable("media_metadata", metadata);
                  Unit unit = Unit.INSTANCE;
                  controls.playFromUri(playbackUri, extras);
               }
            }
         } else {
            viewModel.initialized = true;
         }
      }

   }
}
