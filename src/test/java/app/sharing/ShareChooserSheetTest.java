/*
 * Registers one exported share target with the shadow package manager for the exact intent
 * ShareIntents.buildIntent makes from the test's title and link. It then shows ShareChooserSheet
 * with matching arguments and lays out its list so item views exist to click. The tests expect the
 * list to hold that target followed by print and copy entries. They also expect the target to
 * receive the link tagged with its label, and copy to put a tagged link on the clipboard and close
 * the sheet.
 */
package app.sharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wellazo.webwrapper.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareChooserSheetTest {
    AppCompatActivity activity;
    RecyclerView apps;

    @Before
    public void setUp() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Wrapper);
        activity = controller.setup().get();
        ResolveInfo reddit = new ResolveInfo();
        reddit.activityInfo = new ActivityInfo();
        reddit.activityInfo.packageName = "com.reddit.frontpage";
        reddit.activityInfo.name = "com.reddit.ShareActivity";
        reddit.activityInfo.exported = true;
        reddit.activityInfo.applicationInfo = new ApplicationInfo();
        reddit.nonLocalizedLabel = "Reddit";
        // The shadow answers queries only for an intent equal to this one, so the sheet must build
        // its query from the same title and link for the target to appear.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(ShareChooserSheet.ShareIntents.buildIntent("Markets", "https://portal.example/a"), reddit);

        ShareChooserSheet sheet = new ShareChooserSheet();
        Bundle args = new Bundle();
        args.putString(" title", "Markets");
        args.putString("link", "https://portal.example/a");
        args.putString("uuid", "print-1");
        sheet.setArguments(args);
        sheet.show(activity.getSupportFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();
        apps = sheet.getDialog().findViewById(R.id.rvApps);
        // A RecyclerView creates item views only during layout; without this measure and layout
        // pass getChildAt would return null.
        apps.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        apps.layout(0, 0, 1000, 2000);
    }

    @Test
    public void listsTheSendTargetsThenPrintAndCopy() {
        assertEquals(3, apps.getAdapter().getItemCount());
        apps.getChildAt(0).performClick();

        Intent sent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.reddit.ShareActivity", sent.getComponent().getClassName());
        // The shared text is the title, a space, then the link with a source parameter set to the
        // target's label.
        assertEquals("Markets https://portal.example/a?source=Reddit", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyPutsTheTaggedLinkOnTheClipboard() {
        apps.getChildAt(2).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://portal.example/a?source=copy_to_clipboard", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper runs the dismissal, the sheet's fragment is gone from the manager.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("share"));
    }
}
