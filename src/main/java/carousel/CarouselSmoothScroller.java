/*
 * Smooth scroller for a CarouselLayoutManager that moves only along the x axis. Both overrides
 * take the manager's H0 value for a target position and compare it with the manager's p field, but
 * with opposite signs. The direction vector is H0 minus p, while f returns p minus H0 for a child
 * view.
 */
package carousel;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.carousel.b_2;

public final class CarouselSmoothScroller extends LinearSmoothScroller {
    public final CarouselLayoutManager layoutManager;

    @Override
    public final PointF computeScrollVectorForPosition(int position) {
        CarouselLayoutManager manager = layoutManager;
        // When manager.u is null there is no vector, so the result is null.
        b_2 state = manager.u;
        if (state == null) {
            return null;
        } else {
            float offset = manager.H0(state.a, position);
            // The y component is always 0, so scrolling is horizontal only.
            return new PointF(offset - layoutManager.p, 0.0f);
        }
    }

    @Override
    public final int f(View view, int snapPreference) {
        CarouselLayoutManager manager = layoutManager;
        // The child's position comes from RecyclerView.m_2.G. snapPreference is ignored, and
        // manager.u must be non-null here.
        float offset = manager.H0(manager.u.a, RecyclerView.m_2.G(view));
        // The float difference is truncated toward zero by the int cast, so 12.7 becomes 12.
        return (int) (layoutManager.p - offset);
    }

    public CarouselSmoothScroller(CarouselLayoutManager manager, Context context) {
        super(context);
        this.layoutManager = manager;
    }
}
