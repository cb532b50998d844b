/*
 * Holds the dialog's root LinearLayout and the RecyclerView that lists the apps; both are fixed
 * when the binding is constructed.
 */
package binding;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * View binding of dialog_sharing_app_chooser.
 */
public final class DialogSharingAppChooserBinding {
    public final LinearLayout root;
    public final RecyclerView rvApps;

    public DialogSharingAppChooserBinding(LinearLayout root, RecyclerView rvApps) {
        this.root = root;
        this.rvApps = rvApps;
    }
}
