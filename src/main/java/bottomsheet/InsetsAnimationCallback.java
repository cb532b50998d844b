package bottomsheet;

import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.List;

import p0.o0_2;
import p0.q0_2;

public final class InsetsAnimationCallback extends o0_2.b_2
{
    public int endTranslation;
    public int startTranslation;
    public final int[] locationBuffer;
    public final View view;

    public InsetsAnimationCallback(View view) {
        this.locationBuffer = new int[2];
        this.view = view;
    }

    @Override
    public final q0_2 a(q0_2 insets, List<o0_2> animationList) {
        for (o0_2 animation : animationList) {
            // Only follow animations of type 8
            if ((animation.a.c() & 0x8) == 0x0) {
                continue;
            }
            final int startTranslation = this.startTranslation;
            float fraction = animation.a.b();
            LinearInterpolator interpolator = i8.a_2.a;
            // Moves from startTranslation toward 0 as fraction grows. For example, start 120 at
            // fraction 0.25 gives round(-30) + 120 = 90.
            float translation = Math.round(fraction * (0 - startTranslation)) + startTranslation;
            view.setTranslationY(translation);
            // Only the first matching animation drives the translation.
            break;
        }
        // Insets pass through unchanged.
        return insets;
    }
}
