/*
 * Click handler that sends stop through the player's media transport controls and then hides the
 * options panel's root view.
 */
package clicks;

import android.view.View;

import com.wellazo.webwrapper.MainActivity;

import databinding.ActivityMainBinding;

/** The options panel's "close player": stops playback, which hides the player, and the panel. */
public final class ButtonClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public ButtonClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        activity.getPlayerViewModel().musicServiceConnection.getTransportControls().stop();
        ActivityMainBinding binding = activity.playerBinding;
        // The stop is sent even when playerBinding is null; only hiding the panel is skipped.
        if (binding != null) {
            binding.svPlayerOptions.rootView.setVisibility(View.GONE);
        }
    }
}
