/*
 * Wraps a Context in the theme overlay named by materialThemeOverlay, then reapplies the view's
 * own theme attribute on top so that it keeps priority. When no overlay is set, or the context
 * already wraps that same overlay, the context is returned unchanged.
 */
package theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.wellazo.webwrapper.R;

import androidx.appcompat.view.ContextThemeWrapper;

public final class ThemeOverlayUtils
{
    public static final int[] overlayAttrs;
    public static final int[] themeAttrs;

    static {
        themeAttrs = new int[] { android.R.attr.theme, R.attr.theme };
        overlayAttrs = new int[] { R.attr.materialThemeOverlay };
    }

    public static Context wrapWithThemeOverlay(Context context, AttributeSet attrs, final int n, final int n2) {
        // n and n2 are the default style attribute and default style resource used to resolve the
        // overlay.
        final TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, ThemeOverlayUtils.overlayAttrs, n, n2);
        final int resourceId = obtainStyledAttributes.getResourceId(0, 0);
        obtainStyledAttributes.recycle();
        // No rewrap when the context is already a ContextThemeWrapper with this same overlay id, so identical
        // overlays do not stack.
        final boolean needsWrap = !(context instanceof ContextThemeWrapper) || ((ContextThemeWrapper)context).getThemeResId() != resourceId;
        if (resourceId != 0 && needsWrap) {
            final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, resourceId);
            final TypedArray themeArray = context.obtainStyledAttributes(attrs, ThemeOverlayUtils.themeAttrs);
            int themeId = themeArray.getResourceId(0, 0);
            final int appThemeId = themeArray.getResourceId(1, 0);
            themeArray.recycle();
            // android:theme wins and R.attr.theme is the fallback. Example: with no android:theme
            // and R.attr.theme set to Y, the wrapper holds the overlay with Y applied over it.
            if (themeId == 0) {
                themeId = appThemeId;
            }
            if (themeId != 0) {
                // force true lets the theme's values replace the overlay's.
                contextThemeWrapper.getTheme().applyStyle(themeId, true);
            }
            return contextThemeWrapper;
        }
        return context;
    }
}
