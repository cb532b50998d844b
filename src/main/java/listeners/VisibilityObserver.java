/*
 * Mirrors an observed visibility value onto the player container. When the value is 8, it first
 * hides the player options overlay, the same way MainClickListener's action 0 does.
 */
package listeners;

import android.view.View;

import com.wellazo.webwrapper.MainActivity;

import databinding.ActivityMainBinding;
import databinding.PlayerOptionsBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Applies each observed visibility value to the player panel.
 */
public final class VisibilityObserver extends Lambda implements Function1 {
   public final MainActivity activity;
   public final ActivityMainBinding binding;

   public VisibilityObserver(MainActivity activity, ActivityMainBinding binding) {
      super(1);
      this.activity = activity;
      this.binding = binding;
   }

   @Override
   public final Object invoke(Object value) {
      Integer visibility = (Integer)value;
      // Only value 8 touches the overlay; other values leave it as it is.
      if (visibility != null && visibility.intValue() == 8) {
         ActivityMainBinding playerBinding = this.activity.playerBinding;
         PlayerOptionsBinding overlay;
         View overlayView;
         // The overlay is found through the activity's playerBinding field, not the binding stored
         // here, and is skipped when absent.
         if (playerBinding != null && (overlay = playerBinding.svPlayerOptions) != null) {
            overlayView = overlay.rootView;
         } else {
            overlayView = null;
         }

         if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
         }
      }

      // The panel is the player container; the root's layout transition slides it in and out.
      View playerView = this.binding.playerContainer;
      // The value is applied unchanged, so it must be non-null and one that setVisibility accepts.
      playerView.setVisibility(visibility);
      return Unit.INSTANCE;
   }
}
