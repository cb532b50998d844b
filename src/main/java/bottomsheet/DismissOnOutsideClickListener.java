/*
 * Cancels a BottomSheetDialog on click when dialog.j is set, the dialog is showing and the theme's
 * windowCloseOnTouchOutside attribute allows it. That attribute is read once and cached in
 * dialog.k, and dialog.l marks the cache as filled.
 */
package bottomsheet;

import android.content.res.TypedArray;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class DismissOnOutsideClickListener implements View.OnClickListener
{
    public final BottomSheetDialog dialog;

    public DismissOnOutsideClickListener(BottomSheetDialog bottomSheetDialog) {
        dialog = bottomSheetDialog;
    }

    @Override
    public final void onClick(View v) {
        BottomSheetDialog dialog = this.dialog;
        if (dialog.j && dialog.isShowing()) {
            if (!dialog.l) {
                final TypedArray obtainStyledAttributes = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowCloseOnTouchOutside});
                // Defaults to true when the theme does not define the attribute.
                dialog.k = obtainStyledAttributes.getBoolean(0, true);
                obtainStyledAttributes.recycle();
                dialog.l = true;
            }
            if (dialog.k) {
                this.dialog.cancel();
            }
        }
    }
}
