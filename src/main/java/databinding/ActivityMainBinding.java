/*
 * Holds the main screen's views, each handed in already found and kept in a public final field
 * that callers read directly; the constructor does no lookup or null check. svPlayerOptions nests
 * the options panel's own binding, so its views are reached through that field.
 */
package databinding;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.ui.PlayerControlView;

/** View binding of layout activity_main (MainActivity). */
public final class ActivityMainBinding {
    public final LinearLayout rootView;
    public final FrameLayout fragmentContainer;
    public final ImageView ivPlayerMenu;
    public final LinearLayout playerContainer;
    public final PlayerControlView playerView;
    public final PlayerOptionsBinding svPlayerOptions;

    public ActivityMainBinding(LinearLayout rootView, FrameLayout fragmentContainer, ImageView ivPlayerMenu, LinearLayout playerContainer, PlayerControlView spcvPlayer, PlayerOptionsBinding svPlayerOptions) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
        this.ivPlayerMenu = ivPlayerMenu;
        this.playerContainer = playerContainer;
        // The constructor parameter spcvPlayer is stored under the name playerView.
        this.playerView = spcvPlayer;
        this.svPlayerOptions = svPlayerOptions;
    }
}
