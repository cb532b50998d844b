/*
 * Builds one-pixel divider views coloured from the app resources, reads the default display's
 * width and height, and sizes a Spinner from the length of its selected item's text.
 * setSpinnerWidth chooses the tablet or phone constants through ApplicationState.isTablet(). Both
 * sizing paths read the screen width through getScreenWidth and write the result straight into the
 * spinner's existing layout params.
 */
package sa.calnovan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.wellazo.webwrapper.R;

import sa.ApplicationState;

public class UIUtils {

    private static final String TAG = "UIUtils";

    private static boolean alertShown = false;

    /**
     * Pixels added per character of the selected item text on phones; SPINNER_TEXT_OFFSET is the
     * fixed base width added to that.
     */
    private static final int SPINNER_LETTER_IN_PX = 30;

    private static final int SPINNER_TEXT_OFFSET = 130;

    /**
     * Tablet counterparts of the phone constants, used with a tighter cap of a fifth of the screen
     * width.
     */
    private static final int TABLET_SPINNER_LETTER_IN_PX = 15;

    private static final int TABLET_SPINNER_TEXT_OFFSET = 32;

    /**
     * One pixel wide and as tall as the parent allows.
     */
    public static View createVerticalLine(Context ctx) {
        return createlLine(ctx, 1, LayoutParams.FILL_PARENT);
    }

    public static View createHorizontalLine(Context ctx) {
        return createlLine(ctx, LayoutParams.FILL_PARENT, 1);
    }

    /**
     * Uses LinearLayout.LayoutParams, so the view suits a LinearLayout parent; width and height
     * are pixel sizes or LayoutParams constants.
     */
    public static View createlLine(Context ctx, int width, int height) {

        View line = new View(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                width, height);
        line.setLayoutParams(layoutParams);
        line.setBackgroundColor(ctx.getResources().getColor(
                R.color.fragment_divider));
        return line;
    }

    public static int getScreenHeight(Activity activity) {
        return getScreeDimension(activity, false);
    }

    public static int getScreenWidth(Activity activity) {
        return getScreeDimension(activity, true);
    }

    /**
     * The lint suppression covers Display.getSize, which the version check below guards.
     */
    @SuppressLint("NewApi")
    private static int getScreeDimension(Activity activity,
            boolean toReturnWidth) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width;
        int height;

        // Display.getSize is available from API level 13; older devices fall back to getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= 13) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        if (toReturnWidth) {
            return width;
        } else {
            return height;
        }
    }

    /**
     * The spinner must already have layout params, because only their width field is changed.
     */
    public static void setSpinnerWidth(Spinner spinner, Activity activity) {
        if(ApplicationState.isTablet()){
            setSpinnerWidthTablet(spinner, activity);
        }else{
            setSpinnerWidthMobile(spinner, activity);
        }
    }

    private static void setSpinnerWidthMobile(Spinner spinner, Activity activity) {
        int screenWidth = UIUtils.getScreenWidth(activity);

        Log.i(TAG, "setSpinnerWidthMobile - Screen width = " + screenWidth);

        // A null spinner or one with no selection keeps its current width and only logs.
        if ((spinner != null) && (spinner.getSelectedItem() != null)) {

            // Estimate the width from the selected text length, capped at half the screen width
            int length = spinner.getSelectedItem().toString().length();
            // For example, an 8 character item gives 130 + 30 * 8 = 370 px; on a 1080 px wide
            // screen the cap is 540, so 370 is used, while 16 characters give 610 and are cut to
            // 540.
            int spinnerWidth = SPINNER_TEXT_OFFSET + (SPINNER_LETTER_IN_PX * length);

            Log.i(TAG, "setSpinnerWidthMobile - spinner width (from formula) = " + spinnerWidth);

            // The comparison is strict, so a width exactly at half the screen goes to the else
            // branch, which sets the same value.
            if (spinnerWidth < (screenWidth / 2)) {
                spinner.getLayoutParams().width = spinnerWidth;
                Log.i(TAG, "setSpinnerWidthMobile - spinner width = " + spinnerWidth);
            } else {
                spinner.getLayoutParams().width = screenWidth / 2;
                Log.i(TAG, "setSpinnerWidthMobile - spinner width (screenWidth Smaller than Max) = " + spinner.getLayoutParams().width);
            }

        } else {
            Log.i(TAG, "setSpinnerWidthMobile - spinner or spinner.getSelectedItem() = null");
        }
    }

    private static void setSpinnerWidthTablet(Spinner spinner, Activity activity) {
        int screenWidth = UIUtils.getScreenWidth(activity);

        Log.i(TAG, "setSpinnerWidthMobile - Screen width = " + screenWidth);

        if ((spinner != null) && (spinner.getSelectedItem() != null)) {

            // Estimate the width from the selected text length, capped at a fifth of the screen width
            int length = spinner.getSelectedItem().toString().length();
            // For example, 10 characters give 32 + 15 * 10 = 182 px; on a 1280 px screen the cap
            // is 256, so 182 is kept, while 20 characters give 332 and are cut to 256.
            int spinnerWidth = TABLET_SPINNER_TEXT_OFFSET + (TABLET_SPINNER_LETTER_IN_PX * length);

            if (spinnerWidth < (screenWidth / 5)) {
                spinner.getLayoutParams().width = spinnerWidth;
                Log.i(TAG, "setSpinnerWidthMobile - spinner width = " + spinnerWidth);
            } else {
                spinner.getLayoutParams().width = screenWidth / 5;
                Log.i(TAG, "setSpinnerWidthMobile - spinner width (screenWidth Smaller than Max) = " + spinner.getLayoutParams().width);
            }

        } else {
            Log.i(TAG, "setSpinnerWidthTablet - spinner or spinner.getSelectedItem() = null");
        }
    }

}
