/*
 * Finds the download panel's two buttons under a given root view and keeps them with that root.
 * bind is the only way to build one, because the constructor is private.
 */
package databinding;

import android.view.View;
import android.widget.Button;

import com.wellazo.webwrapper.R;

/** The download panel: layout dialog_file_loading, and rlFileLoader of activity_external_link. */
public final class FileLoadingBinding {
    public final View root;
    public final Button btnLoadFile;
    public final Button btnCancel;

    private FileLoadingBinding(View root, Button btnLoadFile, Button btnCancel) {
        this.root = root;
        this.btnLoadFile = btnLoadFile;
        this.btnCancel = btnCancel;
    }

    public static FileLoadingBinding bind(View root) {
        Button btnLoadFile = root.findViewById(R.id.btnLoadFile);
        Button btnCancel = root.findViewById(R.id.btnCancel);
        // A missing button fails the bind at once instead of leaving a null field. When both are
        // missing, the message names btnLoadFile, because it is checked first.
        if (btnLoadFile == null || btnCancel == null) {
            int id = btnLoadFile == null ? R.id.btnLoadFile : R.id.btnCancel;
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return new FileLoadingBinding(root, btnLoadFile, btnCancel);
    }
}
