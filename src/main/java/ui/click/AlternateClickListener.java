/*
 * Click listener that forwards each click, together with the stored function, to one of two static
 * handlers chosen by variant.
 */
package ui.click;

import android.view.View;

import com.plaid.internal.core.ui_components.PlaidNavigationBar;
import com.plaid.internal.g8_2;

import wd.l_2;

public final class AlternateClickListener implements View.OnClickListener {
    // Selects which of the two handlers this listener forwards to
    public final int variant;
    public final l_2 block;

    public AlternateClickListener(l_2 function1, int variant) {
        this.variant = variant;
        this.block = function1;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        // 0 goes to the navigation bar's b; every other value, negative ones included, goes to
        // g8_2.a.
        switch (this.variant) {
            case 0:
                PlaidNavigationBar.b(this.block, it);
                return;
            default:
                g8_2.a(this.block, it);
                return;
        }
    }
}
