/*
 * Holds process-wide singletons and flags for the sa.* screens, all filled in by onCreate.
 * onCreate must run before any getter, since getAppContext, isTablet, the executor and the tracker
 * read static fields that stay null until then. It sets up the database, seeds and registers the
 * connectivity receiver, builds the shared thread pool, and reads the package name and version. It
 * also wraps the default uncaught-exception handler so a crash time is written before the earlier
 * handler runs. saveState and restoreState pass per-tag objects through memory, one hand-off each.
 */
package sa;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.ViewConfiguration;

import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import sa.alrevo.SetupCoreActivity;
import sa.calnovan.ConnectionChangeReceiver;
import sa.galralio.User;
import sa.obtedex.CacheData;
import sa.welrolor.TrackingManager;
import sa.zenvatro.CacheTable;
import sa.zenvatro.DB;

/**
 * App-wide state of the sa.* screens, set up once from the Application (SaApplication.onCreate).
 */
public class ApplicationState {

    public enum AppType { PORTFOLIO, TECH }

    public static final String TAG = "ApplicationState";
    public static final String LAST_TIME_CRASH_KEY = "last_time_crash";

    public static AppType appType = AppType.PORTFOLIO;
    public static String appVersionCode = "";
    public static boolean isAppRunning = false;

    private static Context sContext;
    private static ThreadPoolExecutor sThreadPool;
    private static Tracker sGaTracker;
    private static final HashMap<String, Object> sSavedStates = new HashMap<String, Object>();

    public static void onCreate(Context context) {
        // Keeps the application context, not the caller's, so an activity passed in is not held
        // for the life of the process.
        sContext = context.getApplicationContext();
        DB.init(sContext);
        // Seeds the online flag before any broadcast arrives, so isOnline is meaningful from the
        // start.
        ConnectionChangeReceiver.update(sContext);
        // Connectivity changes reach only receivers registered at run time (API 24+).
        sContext.registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // With an unbounded queue the pool only adds threads past its 4 core threads when the
        // queue refuses a task, which never happens, so at most 4 tasks run at once and the rest
        // wait in order.
        sThreadPool = new ThreadPoolExecutor(4, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        sGaTracker = EasyTracker.getInstance(sContext);
        // A package name such as x.y.tech selects TECH; any other name gives PORTFOLIO.
        appType = sContext.getPackageName().endsWith(".tech") ? AppType.TECH : AppType.PORTFOLIO;
        try {
            appVersionCode = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        // versionName can be null, so callers such as the user agent get an empty string instead.
        if (appVersionCode == null) appVersionCode = "";
        // A crash is stamped with its time so that popups (Marketing) can wait after one.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    // Stores the crash time in milliseconds as a string; the finally passes the
                    // exception on to the earlier handler even if this write throws, so normal
                    // crash handling still follows.
                    CacheTable.set(new CacheData(LAST_TIME_CRASH_KEY, String.valueOf(System.currentTimeMillis()), 0), TAG);
                } finally {
                    if (previous != null) previous.uncaughtException(t, e);
                }
            }
        });
        new TrackingManager();
    }

    public static Context getAppContext() {
        return sContext;
    }

    public static boolean isTablet() {
        // The masked size values rise from small to xlarge, so large and xlarge screens count as
        // tablets.
        return (sContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isDeviceHasPermanentMenuKey() {
        return ViewConfiguration.get(sContext).hasPermanentMenuKey();
    }

    public static ExecutorService getExecutorService() {
        return sThreadPool;
    }

    public static ThreadPoolExecutor getThreadPoolExecutor() {
        return sThreadPool;
    }

    public static Tracker getGaTracker() {
        return sGaTracker;
    }

    public static void setAppAsRunning(boolean running) {
        isAppRunning = running;
    }

    public static void saveState(String tag, HashMap<String, Object> state) {
        sSavedStates.put(tag, state);
    }

    public static Object restoreState(String tag) {
        // remove makes each saved state readable once; a second call, or a tag never saved, gives
        // null.
        return sSavedStates.remove(tag);
    }

    public static void setCrashlyticsIdentifiers() {
        User user = User.getInstance();
        Crashlytics.setUserIdentifier(user.getUserId());
        Crashlytics.setUserEmail(user.getUserEmail());
    }

    /** Ends the Google sign-in session of the setup screen, if one is open. */
    public static void disconnectGoogleApiClient() {
        if (SetupCoreActivity.mGoogleApiClient != null && SetupCoreActivity.mGoogleApiClient.isConnected()) {
            SetupCoreActivity.mGoogleApiClient.disconnect();
        }
    }
}
