/*
 * Holds the image dialog's root layout and its camera and gallery buttons exactly as passed in,
 * with no lookup or null check.
 */
package layouts;

import android.widget.Button;
import android.widget.LinearLayout;

/**
 * View binding of dialog_take_image.
 */
public final class TakeImageBinding {
    public final LinearLayout root;
    public final Button openCameraButton;
    public final Button openGalleryButton;

    public TakeImageBinding(LinearLayout root, Button openCameraButton, Button openGalleryButton) {
        this.root = root;
        this.openCameraButton = openCameraButton;
        this.openGalleryButton = openGalleryButton;
    }
}
