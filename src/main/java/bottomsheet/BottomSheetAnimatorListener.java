/*
 * Copies each animated float into field j of the state held by behavior.i, and invalidates that
 * drawable only when the value actually changed, so frames that repeat a value cause no redraw.
 */
package bottomsheet;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class BottomSheetAnimatorListener implements ValueAnimator.AnimatorUpdateListener
{
    public final BottomSheetBehavior behavior;

    public BottomSheetAnimatorListener(BottomSheetBehavior bottomSheetBehavior) {
        behavior = bottomSheetBehavior;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values; any other type fails this cast.
        float value = (Float) animator.getAnimatedValue();
        g9.f materialShapeDrawable = behavior.i;
        if (materialShapeDrawable != null) {
            g9.f.b_2 drawableState = materialShapeDrawable.a;
            if (drawableState.j != value) {
                drawableState.j = value;
                materialShapeDrawable.e = true;
                materialShapeDrawable.invalidateSelf();
            }
        }
    }
}
