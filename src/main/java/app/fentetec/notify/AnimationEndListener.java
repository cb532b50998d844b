/*
 * Waits for an animation to end, then posts a DelayedViewTask built from the owning
 * InAppMessageView and the value 1 to that view's handler, so the task runs from the handler's
 * queue rather than inside the animation callback.
 */
package app.fentetec.notify;

import android.view.animation.Animation;

public final class AnimationEndListener
        implements Animation.AnimationListener {
    public final InAppMessageView owner;

    public AnimationEndListener(InAppMessageView inAppMessageView) {
        this.owner = inAppMessageView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        InAppMessageView inAppMessageView = this.owner;
        inAppMessageView.handler.post(new DelayedViewTask(inAppMessageView, 1));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
