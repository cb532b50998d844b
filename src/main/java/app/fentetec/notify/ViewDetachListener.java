/*
 * When a view this listener is registered on detaches from its window, removes the owning
 * InAppMessageView's container from the window manager at once. It does so only while the
 * container still has a window token, meaning it is attached to a window.
 */
package app.fentetec.notify;

import android.view.View;

public final class ViewDetachListener
        implements android.view.View.OnAttachStateChangeListener {
    public final InAppMessageView owner;

    public ViewDetachListener(InAppMessageView inAppMessageView) {
        this.owner = inAppMessageView;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        if (this.owner.container.getWindowToken() != null) {
            this.owner.windowManager.removeViewImmediate(this.owner.container);
        }
    }
}
