package app.ui.click;

import android.view.View;

import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.PlayerViewModel;

import databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * Lowers playback speed on the player inside the ActivityMainBinding passed as extra. Every kind
 * does this; MainActivity passes kind 2.
 */
public final class MainActivityClickListener implements View.OnClickListener {
   public final int kind;
   public final Object target;
   public final Object extra;

   public MainActivityClickListener(int kind, Object target, Object extra) {
      this.kind = kind;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      default:
         MainActivity activity = (MainActivity)this.target;
         ActivityMainBinding binding = (ActivityMainBinding)this.extra;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         Intrinsics.checkNotNullParameter(binding, "$this_apply");
         activity.onSpeedButtonClicked();
         // Slows playback down by one step
         PlayerViewModel.setPlaybackSpeed(binding.playerView.getPlayer(), -0.25F);
         // The labels are refreshed after the speed change, so they show the new value.
         activity.updateSpeedLabels();
         return;
      }
   }
}
