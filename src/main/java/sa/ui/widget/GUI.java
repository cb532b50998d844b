package sa.ui.widget;

import android.content.Context;
import android.util.TypedValue;

import sa.ApplicationState;

/**
 * Screen sizes and unit conversions.
 */
public class GUI {

	public static int dpToPx(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static int spToPx(Context context, int sp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics()));
	}

	/** One of Configuration.ORIENTATION_* */
	public static int getOrientation() {
		return ApplicationState.getAppContext().getResources().getConfiguration().orientation;
	}

	public static float getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getActionBarHeight(Context context) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
			return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
		}
		return 0;
	}

	public static int getStatusBarHeight() {
		Context context = ApplicationState.getAppContext();
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
