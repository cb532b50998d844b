/*
 * Keeps a view visually still while insets with type bit 0x8 animate, then glides it to its new
 * layout position. onPrepare records the view's screen Y before the layout change, and onStart
 * turns the difference to the new Y into a starting translation. onProgress shrinks that
 * translation to zero as the fraction advances, so onPrepare must run before onStart.
 */
package bottomsheet;

import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.List;

import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

public final class InsetsAnimationCallback extends WindowInsetsAnimationCompat.Callback
{
    public int endTranslation;
    public int startTranslation;
    public final int[] locationBuffer;
    public final View view;

    public InsetsAnimationCallback(View view) {
        // DISPATCH_MODE_STOP keeps this animation from being dispatched to the view's children.
        super(DISPATCH_MODE_STOP);
        this.locationBuffer = new int[2];
        this.view = view;
    }

    @Override
    public final void onPrepare(WindowInsetsAnimationCompat animation) {
        if ((animation.getTypeMask() & 0x8) != 0x0) {
            view.getLocationOnScreen(locationBuffer);
            startTranslation = locationBuffer[1];
        }
    }

    @Override
    public final WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation, WindowInsetsAnimationCompat.BoundsCompat bounds) {
        if ((animation.getTypeMask() & 0x8) != 0x0) {
            view.getLocationOnScreen(locationBuffer);
            endTranslation = locationBuffer[1];
            // Example: Y 1200 before and 900 after gives 300, so the view is first drawn 300 px
            // lower, where it was.
            startTranslation = startTranslation - endTranslation;
            view.setTranslationY(startTranslation);
        }
        return bounds;
    }

    @Override
    public final WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> animationList) {
        for (WindowInsetsAnimationCompat animation : animationList) {
            // Only follow animations of type 8
            if ((animation.getTypeMask() & 0x8) == 0x0) {
                continue;
            }
            final int startTranslation = this.startTranslation;
            float fraction = animation.getInterpolatedFraction();
            LinearInterpolator interpolator = new LinearInterpolator();
            // Moves linearly in the fraction from startTranslation to 0; with 300, fraction 0.5
            // gives round(-150) + 300 = 150.
            float translation = Math.round(fraction * (0 - startTranslation)) + startTranslation;
            view.setTranslationY(translation);
            // Only the first matching animation drives the view.
            break;
        }
        return insets;
    }
}
