/*
 * Exercises ThemeBridge, GlobalVariablesBridge, RatingBridge and SharingBridge, plus the holding
 * of emits until a bridge is ready. Each test runs on an AppCompatActivity with a headless
 * fragment and a WebPage, wrapped in an anonymous BridgeHost. Work the bridges post is flushed by
 * idling the main looper before any check. Printing is observed through the RecordingPrintManager
 * shadow, which keeps the last job name in a static field. Only the emit test builds a BridgePage,
 * because it reads the web view's last evaluated script.
 */
package com.wellazo.webwrapper.bridges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.Settings;
import android.util.Base64;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.views.WebPage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import app.concurrency.AppPreferences;
import app.ratedialog.RateAppDialogFragment;
import app.sharing.ShareChooserSheet;
import app.bridgesupport.BridgeHost;
import app.environment.AppEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageBridgesTest.RecordingPrintManager.class)
public class PageBridgesTest {
    AppCompatActivity activity;
    BridgeHost host;

    /** Keeps the last print job's name; the framework's print service is not there. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        static String printed;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            // Only the job name is kept; returning null gives the caller no job to track.
            printed = printJobName;
            return null;
        }
    }

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup, so the activity is created under the app's theme.
        controller.get().setTheme(R.style.Theme_Wrapper);
        activity = controller.setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so bridges that show dialogs through it find it
        // already added.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        WebPage page = new WebPage(activity);
        // The page host as app.webmain.MainFragment is to its bridges.
        host = new BridgeHost() {
            @Override public Fragment getFragment() { return fragment; }
            @Override public WebPage getWebPage() { return page; }
        };
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachThemeCallSetsAndStoresTheNightMode() {
        // Each call is followed by an idle and two checks: AppCompat's default night mode, and the
        // value stored under darkModeEnabled (themeDark, themeLight, themeSystem).
        ThemeBridge theme = new ThemeBridge(host);
        theme.applyDarkTheme(null);
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("themeDark", AppPreferences.prefs.getString("darkModeEnabled", ""));
        theme.applyLightTheme(null);
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals("themeLight", AppPreferences.prefs.getString("darkModeEnabled", ""));
        theme.followSystemTheme(null);
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
        assertEquals("themeSystem", AppPreferences.prefs.getString("darkModeEnabled", ""));
    }

    @Test
    public void globalVariablesHoldThePageEnvironmentAndTheFingerprint() throws Exception {
        // The ANDROID_ID set here must come back in the fingerprint, which the bridge returns as
        // Base64 (NO_WRAP) of UTF-8 JSON and which is decoded below.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Map<String, Object> variables = new HashMap<>();
        // Variables passed to the constructor appear in the returned JSON as given; wrapperVersion
        // "22" is read back unchanged.
        variables.put("wrapperVersion", "22");
        GlobalVariablesBridge globals = new GlobalVariablesBridge(host, AppEnvironment.instance, variables);
        JSONObject env = new JSONObject(globals.getGlobalVariables());

        assertEquals("22", env.getString("wrapperVersion"));
        JSONObject fingerprint = new JSONObject(new String(Base64.decode(env.getString("fingerprint"), Base64.NO_WRAP), "UTF-8"));
        assertEquals("a1b2c3d4", fingerprint.getString("identifier"));
    }

    @Test
    public void ratingShowsThePromptUntilTheUserRated() {
        // rdDisabled is static, so the test resets it to false at the end for later tests.
        AppPreferences.rdDisabled = false;
        RatingBridge rating = new RatingBridge(host);
        rating.suggestRatingRequest(null);
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(RateAppDialogFragment.class.getSimpleName()));

        ((RateAppDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(RateAppDialogFragment.class.getSimpleName())).dismiss();
        // The first dialog was dismissed, so the null check below fails only if this second
        // request adds a new prompt.
        AppPreferences.rdDisabled = true;
        rating.suggestRatingRequest(null);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RateAppDialogFragment.class.getSimpleName()));
        AppPreferences.rdDisabled = false;
    }

    @Test
    public void anEmitBeforeThePageIsReadyRunsWhenItBecomesReady() {
        BridgePage page = new BridgePage();
        ThemeBridge theme = new ThemeBridge(page);
        // The bridge is not ready yet, so this emit is held; setReady(true) runs it, and the
        // script carries the bridge name, event and payload as single-quoted arguments.
        theme.emit("themeChanged", "{}", null);
        theme.setReady(true);
        assertEquals("__WRAPPER_EMIT__('SaTheme', 'themeChanged', '{}')", page.lastEmitted());
    }

    @Test
    public void printInTheShareSheetPrintsThePage() throws Exception {
        // The share payload's title is expected to become the print job's name.
        new SharingBridge(host).share("{\"title\":\"Markets\",\"link\":\"https://portal.example/a\"}");
        idle();
        ShareChooserSheet sheet = (ShareChooserSheet) activity.getSupportFragmentManager().findFragmentByTag(ShareChooserSheet.class.getSimpleName());
        RecyclerView apps = sheet.getDialog().findViewById(R.id.rvApps);
        // The RecyclerView binds no rows until measured and laid out; a 1000 by 2000 layout gives
        // room for its first row, which the test clicks as the print entry.
        apps.measure(0, 0);
        apps.layout(0, 0, 1000, 2000);
        apps.getChildAt(0).performClick();
        idle();

        assertEquals("Markets", RecordingPrintManager.printed);
    }
}
