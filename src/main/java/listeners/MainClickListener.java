/*
 * One click listener shared by two MainActivity controls, with behaviour chosen by the action code
 * given at construction.
 */
package listeners;

import android.net.Uri;
import android.view.View;

import app.webview.DownloadHelper;

import com.wellazo.webwrapper.MainActivity;

import databinding.ActivityMainBinding;
import databinding.PlayerOptionsBinding;

public final class MainClickListener implements View.OnClickListener {
   public final int action;
   public final MainActivity activity;

   public MainClickListener(MainActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch (this.action) {
         // Action 0 hides the player options overlay when playerBinding and its svPlayerOptions
         // are present.
         case 0: {
            MainActivity activity = this.activity;
            ActivityMainBinding binding = activity.playerBinding;
            PlayerOptionsBinding overlay;
            View overlayView;
            if (binding != null && (overlay = binding.svPlayerOptions) != null) {
               overlayView = overlay.rootView;
            } else {
               overlayView = null;
            }

            if (overlayView != null) {
               overlayView.setVisibility(View.GONE);
            }
            return;
         }
         // Every other action code downloads the player's current URI as audio/mpeg through the
         // activity's DownloadHelper. With no current URI, nothing happens.
         default: {
            MainActivity activity = this.activity;
            Uri uri = activity.getPlayerViewModel().currentUri;
            if (uri != null) {
               DownloadHelper helper = activity.permissionHelper;
               // Set false before each download started here, so a value left by another caller
               // does not carry over.
               helper.finishActivity = false;
               helper.onDownloadStart(uri.toString(), null, null, "audio/mpeg", 0L);
            }
            return;
         }
      }
   }
}
