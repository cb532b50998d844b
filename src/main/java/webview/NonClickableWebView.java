/*
 * WebView that still runs normal click and touch handling but reports every event as not consumed,
 * so parent views can handle it.
 */
package webview;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

public final class NonClickableWebView extends WebView {
    @Override
    public final boolean performClick() {
        super.performClick();
        return false;
    }

    public NonClickableWebView(final Context context) {
        super(context, null);
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        super.onTouchEvent(event);
        return false;
    }
}
