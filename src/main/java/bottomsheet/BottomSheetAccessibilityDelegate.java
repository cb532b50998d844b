/*
 * Ties accessibility action 1048576 to cancelling a BottomSheetDialog. d advertises that action
 * and marks the node dismissable only while dialog.j is set. g cancels the dialog for that action
 * under the same condition and passes every other case to the superclass.
 */
package bottomsheet;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class BottomSheetAccessibilityDelegate extends p0.a_2
{
    public final BottomSheetDialog dialog;

    public BottomSheetAccessibilityDelegate(BottomSheetDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void d(View view, q0.f info) {
        a.onInitializeAccessibilityNodeInfo(view, info.a);
        if (dialog.j) {
            info.a(1048576);
            info.a.setDismissable(true);
        }
        else {
            info.a.setDismissable(false);
        }
    }

    @Override
    public final boolean g(final View view, final int n, final Bundle bundle) {
        if (n == 1048576) {
            final BottomSheetDialog dialog = this.dialog;
            if (dialog.j) {
                dialog.cancel();
                return true;
            }
        }
        // Reached for every other action, and also for 1048576 whenever dialog.j is false.
        return super.g(view, n, bundle);
    }
}
