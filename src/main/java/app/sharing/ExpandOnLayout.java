/*
 * Expands a share chooser sheet once, on the first global layout of its view; it unregisters
 * itself before calling the sheet's expansion, so later layout passes do not trigger it again.
 */
package app.sharing;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ExpandOnLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final ShareChooserSheet sheet;

    public ExpandOnLayout(View view, ShareChooserSheet sheet) {
        this.view = view;
        this.sheet = sheet;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        this.view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ShareChooserSheet shareChooserSheet = this.sheet;
        int offset = ShareChooserSheet.zeroOffset;
        shareChooserSheet.expandSheet();
    }
}
