/*
 * Robolectric tests of the log dialog. setUp writes a known line to the log, shows the dialog and
 * waits until the dialog's list holds that line. The test then taps send and checks that the
 * chooser's inner intent carries a content URI from the app's file provider.
 */
package app.logview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wellazo.webwrapper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.concurrency.FileLogging;

@RunWith(RobolectricTestRunner.class)
public class LogDialogTest {
    AppCompatActivity activity;
    LogDialog dialog;

    /** FileProvider keeps each authority's roots for the process; each Robolectric test has new directories. */
    public static void forgetFileProviderRoots() throws Exception {
        // Clearing this private static map through reflection makes the provider build its roots
        // again for the current test's directories.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // This must run before the dialog shares the file, or a root cached by an earlier test
        // would still point at that test's directory.
        forgetFileProviderRoots();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Wrapper);
        activity = controller.setup().get();
        // SaApplication planted the file logger on start.
        FileLogging.logMessage("hello from the log test");
        dialog = new LogDialog();
        dialog.show(activity.getSupportFragmentManager(), "log");
        RecyclerView logs = waitForLines();
        assertTrue(((LogAdapter) logs.getAdapter()).items.stream().anyMatch(line -> line.endsWith(": hello from the log test")));
    }

    /**
     * The lines can arrive after the dialog shows, so this idles the main looper and then polls up
     * to 100 times at 20 ms, about two seconds, until the adapter has rows.
     */
    RecyclerView waitForLines() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView logs = dialog.getDialog().findViewById(R.id.rvLogs);
        for (int i = 0; i < 100 && logs.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return logs;
    }

    @Test
    public void sendSharesTheLogFile() {
        dialog.getDialog().findViewById(R.id.btnSendLog).performClick();

        // The started activity is a chooser; the send intent itself sits in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.wellazo.webwrapper.fileprovider/"));
    }
}
