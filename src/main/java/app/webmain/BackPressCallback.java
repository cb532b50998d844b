/*
 * The constructor creates the callback disabled, so it only receives back presses once it is
 * enabled elsewhere. When it runs, it removes the container's last child, and if that child is a
 * WebPage it destroys its WebView.
 */
package app.webmain;

import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.wellazo.webwrapper.views.WebContainer;
import com.wellazo.webwrapper.views.WebPage;

/** Back closes the top popup window (a WebPage) of the container, as window.close() does. */
public final class BackPressCallback extends OnBackPressedCallback {
    public WebContainer container;

    public BackPressCallback() {
        super(false);
    }

    @Override
    public void handleOnBackPressed() {
        WebContainer container = this.container;
        // The first child always stays: with one child or none, the press changes nothing.
        if (container != null && container.getChildCount() > 1) {
            View top = container.getChildAt(container.getChildCount() - 1);
            container.removeView(top);
            if (top instanceof WebPage) {
                ((WebPage) top).webView.destroy();
            }
        }
    }
}
