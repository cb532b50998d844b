/*
 * Scales each page between 0.85 and 1 by its distance from the centre, shifts it back toward the
 * centre by half the width it lost, and maps that scale onto alpha 0.5 to 1; pages more than one
 * width away are hidden.
 */
package sa.animation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they leave the centre of the pager.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		if (position < -1 || position > 1) {
			page.setAlpha(0);
			return;
		}
		float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setTranslationX(page.getWidth() * (1 - scale) / 2 * (position < 0 ? 1 : -1));
		// E.g. position 0.1 gives scale 0.9 and alpha 0.5 + 0.05 / 0.15 * 0.5 ≈ 0.67; from 0.15
		// outward the scale stays 0.85 and alpha 0.5.
		page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
	}
}
