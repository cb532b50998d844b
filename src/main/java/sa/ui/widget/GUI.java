/*
 * Static helpers that turn dp and sp into whole pixels and read screen size, orientation, status
 * bar height and action bar height, from the given context or from ApplicationState's app context.
 */
package sa.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import sa.ApplicationState;

/**
 * Screen metrics and unit conversions for the sa.* screens.
 */
public class GUI {

    public static int dpToPx(Context context, int dp) {
        // applyDimension returns a float that the cast truncates: 3 dp at density 1.5 gives 4.5,
        // so 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int spToPx(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /** Configuration.ORIENTATION_* of the application's current configuration. */
    public static int getOrientation() {
        return ApplicationState.getAppContext().getResources().getConfiguration().orientation;
    }

    public static float getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        Resources res = ApplicationState.getAppContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height is then
        // reported as 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return TypedValue.complexToDimensionPixelSize(tv.data, dm);
        }
        // Reached when the theme does not resolve actionBarSize.
        return 0;
    }
}
