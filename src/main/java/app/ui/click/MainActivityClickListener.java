package app.ui.click;

import android.view.View;

import app.databinding.PlayerBinding;

import com.plaid.internal.core.protos.link.workflow.nodes.panes.Common$GridSelectionImageItem;
import com.plaid.internal.p3_2;
import com.plaid.internal.sb_2;
import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.PlayerControls;

import kd.h_2;

/**
 * Kinds 0 and 1 forward to p3_2 and sb_2. Any other kind lowers playback speed on the player
 * inside the PlayerBinding passed as extra.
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
      case 0:
         p3_2.a_2.a((p3_2)this.target, (Common$GridSelectionImageItem)this.extra, view);
         return;
      case 1:
         sb_2.b_2.a((sb_2.b_2)this.target, (h_2)this.extra, view);
         return;
      default:
         MainActivity activity = (MainActivity)this.target;
         PlayerBinding binding = (PlayerBinding)this.extra;
         int DEFAULT_FLAG = MainActivity.DEFAULT_FLAG;
         xd.l_2.f(activity, "this$0");
         xd.l_2.f(binding, "$this_apply");
         activity.onSpeedButtonClicked();
         // Slows playback down by one step
         PlayerControls.changePlaybackSpeed(binding.playerView.getPlayer(), -0.25F);
         // The labels are refreshed after the speed change, so they show the new value.
         activity.updateSpeedLabels();
         return;
      }
   }
}
