/*
 * Starts activities the way a device process would and prints what they show. start() marks a
 * WebView package as present and installs a store package. It creates every content provider the
 * package manager lists for the app and makes the media playback service answer both of its bind
 * intents. Only then does it build the activity from a launcher or VIEW intent and run the main
 * looper. print() reports the first MainFragment's last loaded URL and a tree of shown views; the
 * other test classes here call start() as well.
 */
package com.wellazo.webwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.concurrency.AppPreferences;
import app.webmain.MainFragment;

import com.wellazo.webwrapper.player.MediaPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts an activity as Android does (the manifest's Application first) and prints what the screen
 * shows. README's start command runs it with -Dstart.activity=<class> and -Dstart.url=<VIEW URL>;
 * with neither, it starts the launcher and checks the first page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theLauncherLoadsTheSiteInItsFirstPage() throws Exception {
        // System properties choose the activity and URL; the defaults are the launcher activity
        // and no URL.
        String name = System.getProperty("start.activity", MainActivity.class.getName());
        String url = System.getProperty("start.url");
        Activity activity = start(Class.forName(name).asSubclass(Activity.class), url);
        String page = print(activity);
        // The page is checked only when neither property was set, since other runs may land
        // anywhere.
        if (System.getProperty("start.activity") == null && url == null) {
            assertEquals(AppPreferences.getBaseUrl() + "/account/portfolio/summary", page);
        }
    }

    @Test
    public void withoutAWebViewTheInstallButtonOpensTheStorePage() {
        // With no current WebView package, the activity shows the install button instead of a
        // page.
        ShadowWebView.setCurrentWebViewPackage(null);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
        // A store activity with a VIEW filter for https lets the button's intent resolve, so the
        // shadow records it as started.
        ComponentName storeApp = new ComponentName("com.android.vending", "Store");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(storeApp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(storeApp, filter);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnInstall).performClick();
        // Only the data URI is compared, not the whole intent.
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    public static Activity start(Class<? extends Activity> activityClass, String url) {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        // A current WebView package lets the app's WebViews be created.
        ShadowWebView.setCurrentWebViewPackage(webView);
        installPlayStore();
        Application app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers before the first activity; androidx.startup's
        // starts the process lifecycle that the messaging SDK's sessions follow.
        try {
            // GET_PROVIDERS fills providers from the manifest; each class is loaded by name and
            // created with its own ProviderInfo, so its authority is registered before the
            // activity starts.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            // A provider class that cannot be loaded, or a missing package, fails the test.
            throw new AssertionError(e);
        }
        // The player service answers binds as on a device: the media browser and the local binder.
        ComponentName player = new ComponentName(app, MediaPlaybackService.class);
        MediaPlaybackService service = Robolectric.setupService(MediaPlaybackService.class);
        for (Intent bind : new Intent[]{new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(player), new Intent(app, MediaPlaybackService.class)}) {
            // Each bind intent is answered with the player component and the binder the service
            // returns for that intent, so the app's bindService calls connect.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, player, service.onBind(bind));
        }
        // With no URL the launcher entry starts; with one, the activity starts as if a link was
        // opened from outside.
        Intent intent = url == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // setClass makes the intent explicit, so it reaches activityClass whatever else could
        // resolve it.
        intent.setClass(RuntimeEnvironment.getApplication(), activityClass);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Runs the main looper's pending work so the tasks posted during start-up finish before
        // the activity is returned.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** A device's Play Store app (no Google Play services): Play services' check then answers SERVICE_MISSING. */
    public static void installPlayStore() {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /** Prints the activity, the URL of its first page's WebView (returned) and its visible views. */
    static String print(Activity activity) {
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("Activity: " + activity.getClass().getName());
        String page = null;
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // page keeps the first MainFragment's URL; later MainFragments are not printed.
                if (fragment instanceof MainFragment && page == null) {
                    WebView webView = ((MainFragment) fragment).getWebPage().webView;
                    page = shadowOf(webView).getLastLoadedUrl();
                    System.out.println("Page (" + fragment.getTag() + "): " + page);
                }
            }
        }
        System.out.println("Visible views:");
        // Starts from the content view, so the window decor's own views are not listed.
        printVisible(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
        assertNotNull(activity);
        return page;
    }

    static void printVisible(View view, String indent) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // getResourceEntryName throws for ids that are not resources, such as ones
                // generated at runtime; the bare number is printed then.
                id = "#" + view.getResources().getResourceEntryName(view.getId()) + " ";
            } catch (RuntimeException notAResource) {
                id = "#" + view.getId() + " ";
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + id + view.getClass().getSimpleName() + text);
        // Children are printed two spaces deeper than their parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisible(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
