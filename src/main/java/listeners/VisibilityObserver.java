package listeners;

import android.view.View;

import com.wellazo.webwrapper.MainActivity;

import databinding.OverlayBinding;
import databinding.PlayerBinding;

import kd.n_2;

import xd.m_2;

/**
 * Applies each observed visibility value to the player view.
 */
public final class VisibilityObserver extends m_2 implements wd.l_2 {
   public final MainActivity activity;
   public final PlayerBinding binding;

   public VisibilityObserver(MainActivity activity, PlayerBinding binding) {
      super(1);
      this.activity = activity;
      this.binding = binding;
   }

   @Override
   public final Object invoke(Object value) {
      Integer visibility = (Integer)value;
      // When the player becomes GONE (8), its overlay is hidden as well.
      if (visibility != null && visibility.intValue() == 8) {
         PlayerBinding playerBinding = this.activity.playerBinding;
         OverlayBinding overlay;
         View overlayView;
         if (playerBinding != null && (overlay = playerBinding.overlay) != null) {
            overlayView = overlay.root;
         } else {
            overlayView = null;
         }

         if (overlayView != null) {
            overlayView.setVisibility(8);
         }
      }

      View playerView = this.binding.playerView;
      playerView.setVisibility(visibility);
      return n_2.a;
   }
}
