/*
 * Starts MainActivity through StartTest.start, opens UrlSettingsDialog with a synthetic
 * four-finger upward swipe, and enters a new host there. The test expects the host to be stored,
 * the activity to finish and start MainActivity again, and the restarted activity's first
 * MainFragment to load a URL on that host. tearDown clears the stored and in-memory custom
 * hostname so later tests see the default base URL.
 */
package com.wellazo.webwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.concurrency.AppPreferences;
import app.settings.UrlSettingsDialog;
import app.webmain.MainFragment;

@RunWith(RobolectricTestRunner.class)
public class DebugMenuTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a touch event with the given number of finger pointers, ids 0 upward, spaced along x
     * and all at height y; with four fingers x is 100, 200, 300 and 400.
     */
    static MotionEvent touch(long downTime, long time, int action, int fingers, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 100 + 100 * i;
            coords[i].y = y;
        }
        // The trailing arguments set meta and button state to 0, x and y precision to 1, and
        // device id, edge flags, source and flags to 0.
        return MotionEvent.obtain(downTime, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static UrlSettingsDialog swipeUp(MainActivity activity) {
        // All four events share one down time from the uptime clock, with event times 10 ms apart.
        long t = android.os.SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 1, 1500));
        activity.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_MOVE, 4, 1500));
        // The four fingers move from y 1500 to 700, 800 pixels upward.
        activity.dispatchTouchEvent(touch(t, t + 20, MotionEvent.ACTION_MOVE, 4, 700));
        activity.dispatchTouchEvent(touch(t, t + 30, MotionEvent.ACTION_UP, 1, 700));
        idle();
        // This is null when the gesture did not open the menu.
        return (UrlSettingsDialog) activity.getSupportFragmentManager().findFragmentByTag(UrlSettingsDialog.class.getSimpleName());
    }

    @After
    public void tearDown() {
        AppPreferences.setPref("customHostname", "");
        AppPreferences.customHostname = "";
    }

    @Test
    public void aFourFingerSwipeUpOpensTheMenuAndANewHostRestartsOnIt() {
        MainActivity activity = (MainActivity) StartTest.start(MainActivity.class, null);
        idle();
        UrlSettingsDialog menu = swipeUp(activity);
        assertNotNull(menu);

        menu.getDialog().findViewById(R.id.btnChangeHost).performClick();
        idle();
        AlertDialog input = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditTextDialog")).getDialog();
        ((EditText) input.findViewById(R.id.etText)).setText("https://staging.portal.example");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("https://staging.portal.example", AppPreferences.prefs.getString("customHostname", ""));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Creates the new activity from the recorded intent, as the system would after the finish.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        MainFragment page = (MainFragment) restarted.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).findFirst().get();
        WebView webView = page.getWebPage().webView;
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://staging.portal.example"));
    }
}
