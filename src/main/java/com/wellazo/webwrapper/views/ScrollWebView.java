/*
 * WebView that, on every overScrollBy call, passes the vertical delta and the current vertical
 * scroll offset to an optional listener. It then does the normal over-scroll handling and returns
 * that result unchanged.
 */
package com.wellazo.webwrapper.views;

import android.content.Context;
import android.webkit.WebView;

public final class ScrollWebView extends WebView {

    public OnScrollByListener onScrollByListener;

    public ScrollWebView(Context context) {
        super(context, null);
    }

    @Override
    public final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Copies the field to a local, so the null check and the call use the same listener even
        // if it is reassigned in between.
        OnScrollByListener l = onScrollByListener;
        if (l != null) l.onScrollBy(deltaY, scrollY);
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Interface for listening to scroll by events.
     */
    public interface OnScrollByListener {
        void onScrollBy(int deltaY, int scrollY);
    }

    public final OnScrollByListener getOnScrollByListener() {
        return this.onScrollByListener;
    }

    public final void setOnScrollByListener(OnScrollByListener listener) {
        this.onScrollByListener = listener;
    }

}
