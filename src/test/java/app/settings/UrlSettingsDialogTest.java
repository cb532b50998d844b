/*
 * Shows UrlSettingsDialog over a bare AppCompatActivity and drives its buttons by clicks. Each
 * test then checks the stored preferences, the static AppPreferences fields and how many
 * HostnameChangedEvent posts arrived. This test instance subscribes to the default EventBus after
 * the dialog is shown and unsubscribes in tearDown, where the custom hostname is also cleared, so
 * each test starts from the default base URL with a zero count. The credentials test also passes
 * the saved pair through a new WebViewClientDelegate to see which hosts receive it.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.concurrency.AppPreferences;
import app.logview.LogDialog;
import app.webview.WebViewClientDelegate;
import events.HostnameChangedEvent;

@RunWith(RobolectricTestRunner.class)
public class UrlSettingsDialogTest {
    AppCompatActivity activity;
    UrlSettingsDialog settings;
    /**
     * Counts HostnameChangedEvent posts seen since setUp registered this instance; each test gets
     * a fresh instance, so it starts at zero.
     */
    int hostChanges;

    /**
     * With the default thread mode EventBus runs this on the posting thread, so the count is
     * current once the click and idle return.
     */
    @Subscribe
    public void onHostnameChanged(HostnameChangedEvent event) {
        hostChanges++;
    }

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup() creates the activity, so its views and dialogs inflate
        // with the app's theme.
        controller.get().setTheme(R.style.Theme_Wrapper);
        activity = controller.setup().get();
        settings = new UrlSettingsDialog();
        settings.show(activity.getSupportFragmentManager(), "settings");
        // show() commits its fragment transaction asynchronously; running the main looper creates
        // the dialog so getDialog() is not null below.
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide; unregistering keeps this instance from counting
        // events posted in later tests.
        EventBus.getDefault().unregister(this);
        AppPreferences.setPref("customHostname", "");
        // Both the stored preference and the in-memory field are reset, since a host change leaves
        // both set.
        AppPreferences.customHostname = "";
    }

    View button(int id) {
        // Only valid after setUp has idled the looper and the dialog exists.
        return settings.getDialog().findViewById(id);
    }

    @Test
    public void onlyTheLogButtonShowsAndItOpensTheLog() {
        assertEquals(View.GONE, button(R.id.btnChangeHost).getVisibility());
        assertEquals(View.GONE, button(R.id.btnChangePrUrl).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.btnShowLog).getVisibility());
        button(R.id.btnShowLog).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(LogDialog.class.getSimpleName()));
    }

    @Test
    public void aNewHostIsSavedAndAnnounced() {
        // performClick calls the click listener directly, so this works even though the first test
        // finds this button GONE.
        button(R.id.btnChangeHost).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog input = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("EditTextDialog")).getDialog();
        EditText text = input.findViewById(R.id.etText);
        // The input starts filled with the current base URL.
        assertEquals(AppPreferences.getBaseUrl(), text.getText().toString());
        text.setText("https://staging.portal.example");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("https://staging.portal.example", AppPreferences.prefs.getString("customHostname", ""));
        assertEquals("https://staging.portal.example", AppPreferences.getBaseUrl());
        // Exactly one event: the save announces the new host once.
        assertEquals(1, hostChanges);
    }

    @Test
    public void credentialsAreSavedAndAnnounced() {
        button(R.id.btnChangeCredentials).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ServerAuthDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.etUserName)).setText("tester");
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("tester", AppPreferences.serverAuthUserName);
        assertEquals("secret", AppPreferences.prefs.getString("serverAuthPassword", ""));
        // Saving credentials also posts one HostnameChangedEvent.
        assertEquals(1, hostChanges);

        // They answer the site's staging host alone, not another whose name begins alike.
        List<String> given = new ArrayList<>();
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String userName, String password) {
                // Records each pair the delegate hands to proceed(), in the form user:password.
                given.add(userName + ":" + password);
            }
        };
        WebViewClientDelegate delegate = new WebViewClientDelegate();
        delegate.onReceivedHttpAuthRequest(null, handler, "stagingnews.example", "news");
        delegate.onReceivedHttpAuthRequest(null, handler, "staging.portal.example", "portal");
        // Only the request for the exact staging host gets tester:secret.
        assertEquals(Collections.singletonList("tester:secret"), given);
    }
}
