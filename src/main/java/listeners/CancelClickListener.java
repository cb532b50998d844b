/*
 * On every click, whichever button index arrives, closes the dialog fragment it was built with. It
 * uses DialogFragment.dismiss rather than the DialogInterface passed in.
 */
package listeners;

import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;

/**
 * Negative button that closes its dialog fragment.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
    public final DialogFragment dialog;
    public final int kind;

    public CancelClickListener(DialogFragment dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialog.dismiss();
    }
}
