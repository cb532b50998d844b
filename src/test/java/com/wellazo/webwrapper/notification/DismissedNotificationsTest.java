/*
 * Checks the round trip of a dismissed push. A delete broadcast to DeleteNotificationReceiver
 * leaves an entry in NotificationRepository. NotificationBridge then sends the page a
 * removeNotifications script carrying that entry's contentId and contentType. The page's own calls
 * clear the entry by localId and read back an empty list. awaitScript polls because this work
 * crosses threads, and fromPage makes each bridge call on a separate thread and joins it, so the
 * calls run strictly one after another.
 */
package com.wellazo.webwrapper.notification;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.bridgesupport.BridgeHost;
import app.navigation.NavigationViewModel;

import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.bridges.NotificationBridge;
import com.wellazo.webwrapper.views.WebPage;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DismissedNotificationsTest {
    /** Waits (main looper and real time) until the page was sent a script containing text. */
    private static void awaitScript(WebView view, String text) throws InterruptedException {
        // Each of at most 100 rounds advances the main looper's clock by 100 ms and then sleeps 50
        // ms of real time, so background threads get about 5 s in all.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Only the most recent evaluated script is checked, so the text has to be in the
            // latest call made to the page.
            String script = shadowOf(view).getLastEvaluatedJavascript();
            if (script != null && script.contains(text)) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("page never got " + text + "; last: " + shadowOf(view).getLastEvaluatedJavascript());
    }

    /** Runs a call on another thread, as the page's JavaScript thread calls the bridge. */
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread thread = new Thread(call);
        thread.start();
        // Joining makes the call finish before the test goes on, so the next step sees its
        // effects.
        thread.join();
    }

    @Test
    public void aDismissedNotificationIsStoredAndThePageGetsItThenReadsAndClearsIt() throws Exception {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.Theme_Wrapper);
        AppCompatActivity activity = controller.setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, before the host hands it to the bridge.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "page").commitNow();
        WebPage page = new WebPage(activity);
        // The page host as app.webmain.MainFragment is to its bridges, on the visible item.
        BridgeHost host = new BridgeHost() {
            @Override public Fragment getFragment() { return fragment; }
            @Override public WebPage getWebPage() { return page; }
        };
        String item = new ViewModelProvider(activity, new NavigationViewModel.Factory()).get(NavigationViewModel.class).getVisibleItemId();
        Context context = activity.getApplicationContext();
        NotificationBridge bridge = new NotificationBridge(host, item, activity.getActivityResultRegistry(), NotificationRepository.getInstance(context));
        bridge.setReady(true);

        // The delete intent NotificationBuilder gives each push.
        context.sendBroadcast(new Intent(context, DeleteNotificationReceiver.class).setAction("article-42").putExtra("type", "article").putExtra("id", "42"));
        awaitScript(page.webView, "'SaPushNotification', 'removeNotifications'");
        String script = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("\"contentId\":\"42\",\"contentType\":\"article\""));

        // A one-element array lets the lambda write a result out, since captured locals must be
        // effectively final.
        long[] localId = new long[1];
        fromPage(() -> localId[0] = NotificationRepository.getInstance(context).getNotifications().get(0).getLocalId());
        // With a local id of, say, 5, the page sends {"notifications":[{"localId":5}]}.
        fromPage(() -> bridge.clearMessagesForRemoving("{\"notifications\":[{\"localId\":" + localId[0] + "}]}"));
        fromPage(() -> bridge.getMessagesForRemoving(null));
        // Once the only stored entry is cleared, the list the page is sent is empty.
        awaitScript(page.webView, "{\"notifications\":[]}");
        bridge.release();
    }
}
