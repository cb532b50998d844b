/*
 * Holds the player options panel: a scroll view root and text views for lowering, raising and
 * showing the audio speed, closing the player or its settings, and downloading the media. Each
 * field is set once from the constructor without checks.
 */
package databinding;

import android.widget.ScrollView;
import android.widget.TextView;

/** View binding of layout player_options (the player's options panel in activity_main). */
public final class PlayerOptionsBinding {
    public final ScrollView rootView;
    public final TextView tvAudioSpeedMinus;
    public final TextView tvAudioSpeedPlus;
    public final TextView tvAudioSpeedValue;
    public final TextView tvClosePlayer;
    public final TextView tvClosePlayerSettings;
    public final TextView tvDownloadMedia;

    public PlayerOptionsBinding(ScrollView rootView, TextView tvAudioSpeedMinus, TextView tvAudioSpeedPlus, TextView tvAudioSpeedValue, TextView tvClosePlayer, TextView tvClosePlayerSettings, TextView tvDownloadMedia) {
        this.rootView = rootView;
        this.tvAudioSpeedMinus = tvAudioSpeedMinus;
        this.tvAudioSpeedPlus = tvAudioSpeedPlus;
        this.tvAudioSpeedValue = tvAudioSpeedValue;
        this.tvClosePlayer = tvClosePlayer;
        this.tvClosePlayerSettings = tvClosePlayerSettings;
        this.tvDownloadMedia = tvDownloadMedia;
    }

    /**
     * Returns the same scroll view as rootView. The whole panel is shown or hidden by changing
     * this root's visibility, as MenuClickListener does.
     */
    public ScrollView getRoot() {
        return rootView;
    }
}
