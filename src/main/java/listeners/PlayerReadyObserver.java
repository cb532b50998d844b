/*
 * Starts playback through the transport controls when the observed value is true and the view
 * model's initialized flag, which MediaMetadataObserver sets, is also true.
 */
package listeners;

import android.support.v4.media.session.MediaControllerCompat;

import androidx.lifecycle.Observer;

import com.wellazo.webwrapper.PlayerViewModel;

public final class PlayerReadyObserver implements Observer {
   public final PlayerViewModel viewModel;

   public PlayerReadyObserver(PlayerViewModel viewModel) {
      this.viewModel = viewModel;
   }

   @Override
   public final void onChanged(Object value) {
      PlayerViewModel viewModel = this.viewModel;
      // The observed value must be a non-null Boolean.
      boolean ready = (Boolean)value;
      if (ready && viewModel.initialized) {
         MediaControllerCompat.TransportControls controls = viewModel.musicServiceConnection.getTransportControls();
         controls.play();
      }

   }
}
