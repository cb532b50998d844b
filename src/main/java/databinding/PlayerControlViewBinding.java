package databinding;

import android.widget.TextView;

/** View binding of the labels in layout player_control_view (the player's controls). */
public final class PlayerControlViewBinding {
    public final TextView tvAudioSpeed;
    public final TextView tvMediaTitle;

    public PlayerControlViewBinding(TextView tvAudioSpeed, TextView tvMediaTitle) {
        this.tvAudioSpeed = tvAudioSpeed;
        this.tvMediaTitle = tvMediaTitle;
    }
}
