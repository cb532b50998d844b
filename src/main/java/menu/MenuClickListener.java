package menu;

import android.view.View;

import com.wellazo.webwrapper.MainActivity;

import databinding.ActivityMainBinding;

/** The player's menu button: shows the options panel (its close button hides it again). */
public final class MenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public MenuClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        ActivityMainBinding binding = activity.playerBinding;
        if (binding != null) {
            binding.svPlayerOptions.rootView.setVisibility(View.VISIBLE);
        }
    }
}
