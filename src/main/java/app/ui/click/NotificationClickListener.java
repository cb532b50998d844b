package app.ui.click;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fentetec.mobile.sdk.model.Message;
import com.wellazo.webwrapper.MainActivity;
import com.wellazo.webwrapper.PlayerViewModel;

import databinding.ActivityMainBinding;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kind 1 shows a message stream (kind 0 of the merged class forwarded to Plaid Link internals), kind 2 starts the Intent passed as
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
      case 1: {
         Context context = (Context)this.target;
         Message message = (Message)this.extra;
         Intrinsics.checkNotNullParameter(message, "$message");
         // The message is identified only by message.id, sent as the MESSAGE_ID extra of this
         // action.
         Intent intentError = new Intent("com.fentetec.mobile.sdk.DISPLAY_STREAM");
         intentError.putExtra("com.fentetec.mobile.sdk.MESSAGE_ID", message.id);
         // The intent goes out as a local broadcast, not through Context.startActivity.
         LocalBroadcastManager.getInstance(context).sendBroadcast(intentError);
         return;
      }
      case 2: {
         MainActivity activity = (MainActivity)this.target;
         Intent intent = (Intent)this.extra;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         Intrinsics.checkNotNullParameter(intent, "$intent");
         activity.startActivity(intent);
         return;
      }
      default: {
         MainActivity activity = (MainActivity)this.target;
         ActivityMainBinding binding = (ActivityMainBinding)this.extra;
         Intrinsics.checkNotNullParameter(activity, "this$0");
         Intrinsics.checkNotNullParameter(binding, "$this_apply");
         activity.onSpeedButtonClicked();
         // Speeds playback up by one step
         PlayerViewModel.setPlaybackSpeed(binding.playerView.getPlayer(), 0.25F);
         // As with the slow-down click, the labels are refreshed only after the speed change.
         activity.updateSpeedLabels();
         return;
      }
      }
   }
}
