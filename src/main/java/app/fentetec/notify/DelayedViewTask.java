/*
 * Runnable that acts on an InAppMessageView in one of two ways chosen by mode. Mode 0 shows the
 * view once its owner view has a window token, retrying every 100 ms until then. Any other mode
 * removes the container from the window manager if it is still attached.
 */
package app.fentetec.notify;

import kotlin.jvm.internal.Intrinsics;

public final class DelayedViewTask implements Runnable {
    public final int mode;
    public final InAppMessageView owner;

    public DelayedViewTask(InAppMessageView inAppMessageView, int mode) {
        this.mode = mode;
        this.owner = inAppMessageView;
    }


    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                InAppMessageView inAppMessageView = this.owner;
                Intrinsics.checkNotNullParameter(inAppMessageView, "this$0");
                // Showing waits for the token, and each retry posts a fresh mode-0 task rather
                // than reusing this one.
                if (inAppMessageView.ownerView.getWindowToken() != null) {
                    inAppMessageView.setShown(true);
                    return;
                } else {
                    // Not attached to a window yet; try again shortly.
                    inAppMessageView.handler.postDelayed(new DelayedViewTask(inAppMessageView, 0), 100L);
                    return;
                }
            default:
                InAppMessageView inAppMessageView2 = this.owner;
                Intrinsics.checkNotNullParameter(inAppMessageView2, "this$0");
                // The token check skips removal when the container is not attached.
                if (inAppMessageView2.container.getWindowToken() != null) {
                    inAppMessageView2.windowManager.removeView(inAppMessageView2.container);
                    return;
                }
                return;
        }
    }
}
