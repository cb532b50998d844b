/*
 * Robolectric tests of the rate dialog's two buttons. Positive sets the RdDisable preference and
 * opens the app's Play Store details page through the store package. Negative stores the time of
 * the tap under RdCancelDate.
 */
package app.ratedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.wellazo.webwrapper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.concurrency.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class RateAppDialogTest {
    AppCompatActivity activity;
    AlertDialog dialog;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Wrapper);
        activity = controller.setup().get();
        RateAppDialogFragment fragment = new RateAppDialogFragment();
        fragment.show(activity.getSupportFragmentManager(), "rate");
        // Idling runs the pending fragment transaction, so getDialog returns the AlertDialog that
        // is showing.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) fragment.getDialog();
    }

    @Test
    public void rateDisablesThePromptAndOpensTheStorePage() {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPreferences.prefs.getBoolean("RdDisable", false));
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.wellazo.webwrapper", store.getDataString());
        // Setting the package sends the link straight to the Play Store app instead of letting the
        // system choose a handler.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void laterStoresTheDate() {
        // Taking the time before the tap lets the check accept any stored value at or after it,
        // whatever the clock reads during the click.
        long before = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AppPreferences.prefs.getLong("RdCancelDate", 0L) >= before);
    }
}
