package notification;

import android.support.v4.media.MediaMetadataCompat;

/**
 * The item the page asked to play (set by SaPodcast), or null metadata once the player
 * notification is gone.
 */
public final class NotificationState {
    public final MediaMetadataCompat metadata;

    public NotificationState(MediaMetadataCompat metadata) {
        this.metadata = metadata;
    }
}
