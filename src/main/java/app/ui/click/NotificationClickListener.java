package app.ui.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.databinding.PlayerBinding;
import app.fentetec.notify.ActivityMessageReceiver;

import com.plaid.internal.sb_2;
import com.fentetec.mobile.sdk.model.Message;
import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.PlayerControls;

import h1.a_2;

import kd.h_2;

/**
 * Kind 0 forwards to sb_2, kind 1 shows a message stream, kind 2 starts the Intent passed as
 * extra, and any other kind raises playback speed.
 */
public final class NotificationClickListener implements View.OnClickListener {
   public final int kind;
   public final Object target;
   public final Object extra;

   public NotificationClickListener(int kind, Object target, Object extra) {
      this.kind = kind;
      this.target = target;
      this.extra = extra;
   }

   @Override
   public final void onClick(View view) {
      switch(this.kind) {
      case 0:
         sb_2.b_2.b((sb_2.b_2)this.target, (h_2)this.extra, view);
         return;
      case 1: {
         Context context = (Context)this.target;
         Message message = (Message)this.extra;
         int DEFAULT_FLAG = ActivityMessageReceiver.DEFAULT_FLAG;
         xd.l_2.f(message, "$message");
         // The message is identified only by message.b, sent as the MESSAGE_ID extra of this
         // action.
         Intent intentError = new Intent("com.fentetec.mobile.sdk.DISPLAY_STREAM");
         intentError.putExtra("com.fentetec.mobile.sdk.MESSAGE_ID", message.b);
         // The intent goes through a_2.a(context).c, not through Context.startActivity.
         a_2.a(context).c(intentError);
         return;
      }
      case 2: {
         MainActivity activity = (MainActivity)this.target;
         Intent intent = (Intent)this.extra;
         int DEFAULT_FLAG = MainActivity.DEFAULT_FLAG;
         xd.l_2.f(activity, "this$0");
         xd.l_2.f(intent, "$intent");
         activity.startActivity(intent);
         return;
      }
      default: {
         MainActivity activity = (MainActivity)this.target;
         PlayerBinding binding = (PlayerBinding)this.extra;
         int DEFAULT_FLAG = MainActivity.DEFAULT_FLAG;
         xd.l_2.f(activity, "this$0");
         xd.l_2.f(binding, "$this_apply");
         activity.onSpeedButtonClicked();
         // Speeds playback up by one step
         PlayerControls.changePlaybackSpeed(binding.playerView.getPlayer(), 0.25F);
         // As with the slow-down click, the labels are refreshed only after the speed change.
         activity.updateSpeedLabels();
         return;
      }
      }
   }
}
