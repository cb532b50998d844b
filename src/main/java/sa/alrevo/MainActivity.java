/*
 * Launch entry point. On creation it sets up app-wide state, records whether this start is an
 * install, an update or a normal open, then routes to a notification, a deep link or the setup
 * flow, and it finishes itself in onStart. When online it cleans cached data, refreshes tickers
 * and passes the previous open time to ActionsManager before stamping a new one. processIntent
 * reports whether it already started a screen; if not, showCurrentSetupStep picks AppCoreActivity
 * or SetupCoreActivity by whether portfolio 0 holds symbols. The static helpers can be used
 * without an instance.
 */
package sa.alrevo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.wellazo.webwrapper.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

import sa.ApplicationState;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.gcm.GCMIntentService;
import sa.calralio.CheckMarketingListener;
import sa.calralio.CheckUpdateListener;
import sa.welrolor.ActionsManager;
import sa.welrolor.ArticleManager;
import sa.welrolor.DashboardManager;
import sa.welrolor.MCManager;
import sa.welrolor.SymbolDataManager;
import sa.welrolor.TickersUpdater;
import sa.welrolor.TrackingManager;
import sa.ui.viewcontroller.NavigationController;
import sa.calnovan.AnalyticsHelper;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.Settings;

public class MainActivity extends FragmentActivity {

    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Static, so launched_from_icon is tracked at most once per process, not once per launch.
     */
    private static boolean launched = false;

    private static NavigationController mNavigationController = null;

    /**
     * Holds "versionName(versionCode)", for example "3.2(41)". It stays empty if the package
     * lookup fails, which skips the update check.
     */
    String mAppVersion = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before any other setup step.
        Crashlytics.start(this);

        Settings appSettings = new Settings();

        // Uses the last dot-separated segment of the package name, with "webwrapper" mapped to
        // "portfolio": "x.y.webwrapper" gives "portfolio", "x.y.news" gives "news".
        User.APP_NAME = StringUtils.substringAfterLast(getApplicationInfo().packageName, ".").equals("webwrapper") ? "portfolio" : StringUtils.substringAfterLast(getApplicationInfo().packageName, ".");
        // Connectivity state is refreshed before the isOnline check below reads it.
        ConnectionChangeReceiver.update(getApplicationContext());

        // Produces an eight-digit day string in the New York zone, the same whatever the device
        // zone is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));

        // All cache cleanup and network refreshes run only when online; an offline start keeps the
        // caches as they are.
        if (ConnectionChangeReceiver.isOnline()) {
            new ArticleManager(getApplicationContext(), null).cleanDB();
            new DashboardManager(getApplicationContext(), null).cleanDB();
            new MCManager(getApplicationContext(), null).cleanDB();
            new SymbolDataManager(getApplicationContext(), null, 0).cleanDB();
            TickersUpdater.update(getApplicationContext(), null);

            // Seeds today's date only when no open time was ever stored. ActionsManager therefore
            // receives the previous open time, because the fresh stamp is written after it.
            String time = appSettings.getLastOpenTime();
            if (TextUtils.isEmpty(time)) {
                time = dateFormat.format(new Date());
                appSettings.setLastOpenTime(time);
            }
            new ActionsManager(getApplicationContext(), time, new CheckMarketingListener());
        }

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mAppVersion = packageInfo.versionName + "(" + packageInfo.versionCode + ")";
        }
        catch (PackageManager.NameNotFoundException ignore) {
        }

        String page = "normal";

        // A missing stored version means a first install; a different one means an update. For
        // example, stored "1.0(1)" with current "1.1(2)" gives the page "update?from=1.0(1)",
        // stores "1.1(2)" and redoes push registration.
        String oldValue = appSettings.getVersion();
        if (TextUtils.isEmpty(oldValue)) {
            // first time install
            Log.d(TAG, "First Time App has been opened");
            page = "install";
            appSettings.setVersion(mAppVersion);
        } else if (!oldValue.equals(mAppVersion)) {
            // newer version
            Log.d(TAG, "App updated from " + oldValue);
            page = "update?from=" + oldValue;
            appSettings.setVersion(mAppVersion);

            // Push registration is redone here only on a version change, not on a first install.
            GCMIntentService.register(getApplicationContext());
        }

        // Stamped after ActionsManager has read the earlier value.
        appSettings.setLastOpenTime(dateFormat.format(new Date()));
        // Tracking is reset before the app_start page view, so this start's view is the first one
        // recorded.
        TrackingManager.reset();
        TrackingManager.trackPageView("app_start", page, false);

        // The install and upgrade events are derived from the page value chosen above.
        if (page.equals("install")) {
            TrackingManager.trackEvent("installed_app", "first_time_app_has_been_opened");
        } else if (page.startsWith("update")) {
            TrackingManager.trackEvent("installed_app", "upgraded_app");
        }

        // CHECK UPDATE
        if (mAppVersion.length() > 0) {
            // Skipped when the version could not be read.
            User.getInstance().checkUpdateVersion(getApplicationContext(), mAppVersion, new CheckUpdateListener());
        }

        // true means processIntent already started a screen, so the setup step is skipped.
        if (!processIntent(getIntent())) {
            showCurrentSetupStep(this);
        }

        if (!ApplicationState.isAppRunning) {
            ApplicationState.setAppAsRunning(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsHelper.resume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every screen is started from onCreate, so finishing here removes this activity before it
        // is ever shown, and back from the started screen never returns to it.
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.pause();
    }

    /**
     * Only portfolio 0 is checked. Any symbol in it leads to AppCoreActivity; none leads to
     * SetupCoreActivity.
     */
    public static void showCurrentSetupStep(Context context) {
        long portfolioID = 0;
        boolean symbolsAdded = false;
        if (PortfoliosDataObject.getInstance().getSymbolsCount(portfolioID) > 0)
            symbolsAdded = true;

        if (symbolsAdded) {
            Intent intent = new Intent(context, AppCoreActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, SetupCoreActivity.class);
            context.startActivity(intent);
        }
    }

    public void setOrientationLock(boolean lock) {
        // true pins the screen to portrait; false hands orientation back to the system.
        setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static NavigationController getNavigationController() {
        return mNavigationController;
    }

    public void showKeyboard() {
        sa.calnovan.TextUtils.showKeyboard(this);
    }

    public void showKeyboard(View view) {
        // Focus and the keyboard follow at once, with no delay and no check of screen size.
        view.requestFocus();
        showKeyboard();
    }

    /**
     * Reads the raw resource in 4096-byte chunks. It returns null on a read error and "" for an
     * empty resource, and the stream is closed on both paths.
     */
    public String getRawContent(int aResId) {
        StringBuilder sb = new StringBuilder();
        InputStream inputStream = getResources().openRawResource(aResId);

        byte[] buffer = new byte[4096];
        int bytesRead;
        try {
            while ((bytesRead = inputStream.read(buffer)) >= 0) {
                sb.append(new String(buffer, 0, bytesRead));
            }
        } catch (IOException ex) {
            Log.e(TAG, "Error reading from resource " + aResId + ": " + ex);
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignore) {
            }
        }

        return sb.toString();
    }

    /**
     * A notification extra opens AppCoreActivity and returns true. A URI that matches opens or
     * syncs and returns true, except that an already-synced sync link returns false. A URI that
     * does not match, or a plain icon launch, returns false.
     */
    private boolean processIntent(Intent intent) {

        if (intent.getExtras() != null) {
            String notification = intent.getExtras().getString("notification");

            if (notification != null) {
                TrackingManager.setRefferURL("notification_event");
                TrackingManager.trackEvent("global_event", "launched_from_push_notifications");

                Intent mNotificationIntent = new Intent(getApplicationContext(), AppCoreActivity.class);
                mNotificationIntent.putExtra("notification", notification);
                startActivity(mNotificationIntent);
                return true;
            }
        }

        boolean wasHandled = false;
        String scheme = intent.getScheme();
        if (scheme != null) {
            // A non-null scheme comes from the intent's data, so getData is non-null here.
            String uri = intent.getData().toString();
            Log.d(TAG, uri);

            Pattern pattern = Pattern.compile("sa://(?:sync/(.*))|http://(?:m\\.)?seekingalpha.com/(?:mobile_sync/([^&#]+)|currents/post/([0-9]+)|article/([0-9]+)|symbol/([a-z.]+))");

            Matcher matcher = pattern.matcher(uri);
            if (matcher.find()) {
                String token = matcher.group(1);
                if (token == null) {
                    token = matcher.group(2);
                }

                // A synced user gets only a tracking event, and false sends onCreate to the setup
                // step. Otherwise sync runs asynchronously, and only a successful response starts
                // a screen, through showCurrentSetupStep.
                if (token != null) {
                    if (User.getInstance().isSyncUser()) {
                        TrackingManager.trackEvent("sync_link", "already_synced");
                        return false;
                    }

                    User.getInstance().sync(getApplicationContext(), token, new IDataResponseEventListener() {
                        @Override
                        public void onResponse(ArrayList<?> result) {
                            // Server errors arrive as a ServerErrorList, joined with ", " into one
                            // centered long toast.
                            if (result instanceof User.ServerErrorList) {
                                String errorMsg = StringUtils.join(result, ", ");
                                Toast msg = Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG);
                                msg.setGravity(Gravity.CENTER, 0, 0);
                                msg.show();
                                TrackingManager.trackEvent("sync_link", "sync_error", "msg", errorMsg);
                            } else {
                                TrackingManager.trackEvent("sync_link", "sync_success");
                                TrackingManager.setRefferURL("sync_link");

                                showCurrentSetupStep(MainActivity.this);

                                if (User.getInstance().hasPassword()) {
                                    // This activity finished itself in onStart, so a dialog would have no window
                                    // to show in; a toast, as for the error above, needs none.
                                    Toast.makeText(getApplicationContext(), "Successfully Synced! Your web & mobile accounts are now connected!", Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
                            TrackingManager.trackEvent("sync_link", "server_error");
                        }
                    });
                }

                // open linked market current, article or symbol page
                token = matcher.group(3);
                // Only the first non-null group of 3, 4 and 5 is used, handed to AppCoreActivity
                // under "mc", "article" or "symbol". For example, an article/123 link puts "123"
                // under "article".
                if (token != null) {
                    Intent mIntent = new Intent(getApplicationContext(), AppCoreActivity.class);
                    mIntent.putExtra("mc", token);
                    startActivity(mIntent);
                } else {
                    token = matcher.group(4);
                    if (token != null) {
                        Intent mIntent = new Intent(getApplicationContext(), AppCoreActivity.class);
                        mIntent.putExtra("article", token);
                        startActivity(mIntent);
                    } else {
                        token = matcher.group(5);
                        if (token != null) {
                            Intent mIntent = new Intent(getApplicationContext(), AppCoreActivity.class);
                            mIntent.putExtra("symbol", token);
                            startActivity(mIntent);
                        }
                    }
                }

                // Any match counts as handled, sync links included, so onCreate skips the setup
                // step.
                TrackingManager.trackEvent("global_event", "launched_from_browser");
                wasHandled = true;

            }
        } else {
            // just an icon
            if (!launched) {
                // Counted once per process through the static launched flag.
                TrackingManager.trackEvent("global_event", "launched_from_icon");
                launched = true;
            }

            // Icon launches are never handled here, so the setup step decides the first screen.
            wasHandled = false;
        }

        return wasHandled;
    }

    /**
     * Sends plain text with a subject through a chooser titled "Content Sharing"; every app that
     * accepts text/plain is offered, not just mail apps.
     */
    public static void share(String aTitle, String aText, Context aContext) {
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, aTitle);
        emailIntent.putExtra(Intent.EXTRA_TEXT, aText);
        aContext.startActivity(Intent.createChooser(emailIntent, "Content Sharing"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
