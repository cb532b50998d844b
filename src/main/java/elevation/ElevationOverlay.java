/*
 * Tints colours that match the theme surface toward the elevation overlay colour, more strongly as
 * elevation grows. All theme values and the display density are read once in the constructor, and
 * compositeOverlay returns any other colour unchanged.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import com.wellazo.webwrapper.R;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.resources.MaterialAttributes;

import com.google.android.material.color.MaterialColors;

public final class ElevationOverlay {
    /**
     * Math.round gives 5, the alpha given to the accent colour before it is layered over the
     * blended colour.
     */
    public static final int OVERLAY_ACCENT_COLOR_ALPHA = (int) Math.round(5.1000000000000005);
    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float displayDensity;

    public ElevationOverlay(Context context) {
        boolean z;
        if (MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false)) {
            z = true;
        } else {
            z = false;
        }
        this.enabled = z;
        this.overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.displayDensity = context.getResources().getDisplayMetrics().density;
    }

    public final int compositeOverlay(int i, float f) {
        float f2;
        // The surface match forces the input's alpha to 255, so translucent surface colours still
        // qualify; the original alpha is put back at the end.
        if (this.enabled && ColorUtils.setAlphaComponent(i, 255) == this.surfaceColor) {
            float f3 = this.displayDensity;
            // A density or elevation of zero or less gives a blend fraction of 0, which also skips
            // the accent layer below.
            if (f3 <= 0.0f || f <= 0.0f) {
                f2 = 0.0f;
            } else {
                // Fraction is (4.5·ln(1 + elevation/density) + 2)/100, capped at 1; e.g. elevation
                // 8 at density 2 gives ln 5 ≈ 1.609, so (7.24 + 2)/100 ≈ 0.092.
                f2 = Math.min(((((float) Math.log1p((double) (f / f3))) * 4.5f) + 2.0f) / 100.0f, 1.0f);
            }
            int alpha = Color.alpha(i);
            int blendARGB = ColorUtils.blendARGB(ColorUtils.setAlphaComponent(i, 255), this.overlayColor, f2);
            if (f2 > 0.0f && this.accentColor != 0) {
                blendARGB = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(this.accentColor, OVERLAY_ACCENT_COLOR_ALPHA), blendARGB);
            }
            return ColorUtils.setAlphaComponent(blendARGB, alpha);
        }
        return i;
    }
}
