/*
 * Static form helpers: soft-keyboard show and hide through InputMethodManager, email and password
 * checks that can mark the field and send a tracking event, and date reformatting between
 * SimpleDateFormat patterns in the US locale.
 */
package sa.calnovan;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.wellazo.webwrapper.R;

import sa.welrolor.TrackingManager;

/**
 * Keyboard, form-field and date helpers of the sa.* screens.
 */
public class TextUtils {
    public static final int MIN_PASSWORD_LENGTH = 6;

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide from, so nothing happens.
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Activity activity) {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void showKeyboard(Activity activity, View view) {
        // Focus comes first because showSoftInput acts on the view holding input focus.
        view.requestFocus();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** True for a well-formed address; when showError, marks the field and tracks it under source. */
    public static boolean validateEmailField(Activity activity, EditText field, String source, boolean showError) {
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(field.getText().toString().trim()).matches();
        if (!valid && showError) {
            field.setError(activity.getString(R.string.invalid_email));
            TrackingManager.trackEvent(source, "invalid_email");
        }
        return valid;
    }

    /** True for a password of at least MIN_PASSWORD_LENGTH characters; errors as above. */
    public static boolean validatePasswordField(Activity activity, EditText field, String source, boolean showError) {
        // Counts raw characters with no trimming: 5 characters fail, 6 pass, and an empty field
        // fails.
        boolean valid = field.getText().length() >= MIN_PASSWORD_LENGTH;
        if (!valid && showError) {
            // The minimum length goes in as the format argument of the error text.
            field.setError(activity.getString(R.string.invalid_password, MIN_PASSWORD_LENGTH));
            TrackingManager.trackEvent(source, "invalid_password");
        }
        return valid;
    }

    /** Reformats a date string; the input comes back unchanged when it does not parse. */
    public static String convertFormatDate(String date, String fromFormat, String toFormat) {
        try {
            // E.g. "2014-03-05" from yyyy-MM-dd to dd/MM/yyyy gives "05/03/2014"; parsing is
            // lenient by default and reads only as much of the input as the pattern needs.
            return new SimpleDateFormat(toFormat, Locale.US).format(new SimpleDateFormat(fromFormat, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            Log.e("TextUtils", "convertFormatDate: " + e);
            return date;
        }
    }
}
