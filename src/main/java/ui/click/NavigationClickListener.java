/*
 * Click listener that forwards each click, together with the stored function, to one of two static
 * handlers chosen by variant.
 */
package ui.click;

import android.view.View;

import com.plaid.internal.core.ui_components.PlaidNavigationBar;
import com.plaid.internal.g8_2;

import wd.l_2;

public final class NavigationClickListener implements View.OnClickListener {
    // Selects which of the two handlers this listener forwards to
    public final int variant;
    public final l_2 target;

    public NavigationClickListener(l_2 function1, int variant) {
        this.variant = variant;
        this.target = function1;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        // 0 goes to the navigation bar's a; every other value, negative ones included, goes to
        // g8_2.b.
        switch (this.variant) {
            case 0:
                PlaidNavigationBar.a(this.target, it);
                return;
            default:
                g8_2.b(this.target, it);
                return;
        }
    }
}
