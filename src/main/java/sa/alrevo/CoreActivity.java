/*
 * Base activity for the app's screens. It wires a shared options menu, in-app billing, analytics
 * and tracking hooks, and helpers that open content, symbol and setup screens. onCreate obtains a
 * billing manager; onActivityResult consults it before the framework, and onDestroy releases it,
 * so these three stay paired. Menu handling runs in three steps: onCreateOptionsMenu inflates the
 * menu and drops sign-in or sign-out by sync state, onPrepareOptionsMenu hides the ad-free item
 * once it is owned, and onOptionsItemSelected dispatches the actions. The static isRunning flag
 * and the static menu field are shared by every instance.
 */
package sa.alrevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.wellazo.webwrapper.R;

import sa.ApplicationState;
import sa.peldetra.DisclosureDialog;
import sa.galralio.Article;
import sa.galralio.Content;
import sa.galralio.MarketCurrent;
import sa.galralio.User;
import sa.quarevex.ReportProblemFragment;
import sa.inappbilling.InAppBillingFactory;
import sa.welrolor.TrackingManager;
import sa.calnovan.AnalyticsHelper;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.SAHttpClient;
import sa.calnovan.Settings;
import sa.calnovan.TextUtils;

public class CoreActivity extends AppCompatActivity {
    public static String TAG = CoreActivity.class.getSimpleName();
    /**
     * Static, so it is overwritten each time any instance builds its options menu and then refers
     * to the most recent one; nothing here clears it.
     */
    public static Menu menu;

    /**
     * Set true in onStart and false in onStop of whichever instance ran last.
     */
    public static boolean isRunning = false;

    private ActionBar mActionBar;

    /**
     * May be null, so every use below checks for null first.
     */
    private InAppBillingFactory.IInAppBillingManager mInAppBilling;

    /**
     * Selects which tracking event closeAppCoreOpenSetup sends before restarting into setup; only
     * LOGOUT logs the user out, and only LOGIN requires a connection.
     */
    public enum LogType {
        LOGIN,
        LOGOUT,
        NOT_PRO_USER,
        UNREGISTER,
        NONE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Entry transition; showAnimationOnExit plays the reverse pair when the activity leaves.
        overridePendingTransition(R.anim.enter_from_right, R.anim.activity_zoom_out);

        mInAppBilling = InAppBillingFactory.get(0);
    }

    @Override
    protected void onDestroy() {
        // Each activity's manager lives only as long as the activity that created it.
        if (mInAppBilling != null) {
            mInAppBilling.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        // Billing gets the first look at every result. The default dispatch runs only when there
        // is no manager or the manager reports that it did not handle the result.
        if (mInAppBilling == null || !mInAppBilling.handleActivityResult(aRequestCode, aResultCode, aData)) {
            super.onActivityResult(aRequestCode, aResultCode, aData);
        }
    }

    /**
     * Shows the home icon with the up arrow and hides the title; the up press arrives in
     * onOptionsItemSelected as android.R.id.home.
     */
    public void drawActionBar() {
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }

    public void showActionBar() {
        getSupportActionBar().show();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    public void setActionBarSubtitle(String title) {
        getSupportActionBar().setSubtitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingManager.sendOfflineData();
        AnalyticsHelper.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsHelper.pause();
    }

    @Override
    public void onStart() {
        super.onStart();
        ConnectionChangeReceiver.isOnline();
        isRunning = true;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Stored before inflation so that other code can reach the menu through the static field.
        CoreActivity.menu = menu;

        Log.i(TAG, "onCreateOptionsMenu()");

        MenuInflater inflator = getMenuInflater();
        inflator.inflate(R.menu.main_actions, menu);

        // The inflated menu carries both account items, and one is removed by sync state: a synced
        // user sees sign-out, any other user sees sign-in.
        if (User.getInstance().isSyncUser()) {
            menu.removeItem(R.id.action_signin);
        } else {
            menu.removeItem(R.id.action_signout);
        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Runs each time the menu is about to show, so after the ad-free setting turns true
            // the buy item disappears on the next display. The findItem guard covers menus built
            // without that item.
            boolean visible = !new Settings().getAdFree();

            if (menu.findItem(R.id.action_buy_adfree) != null) {
                menu.findItem(R.id.action_buy_adfree).setVisible(visible);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the hardware menu key is tracked; every key still goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            TrackingManager.trackEvent("global_event", "open_menu");
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Adds the item with no group and asks for it to appear in the action bar if there is room;
     * the item is returned so the caller can adjust it further.
     */
    public MenuItem addMenuItem(Menu menu, int menuID, int order, int iconRID, String title) {
        MenuItem res;
        res = menu.add(Menu.NONE, menuID, order, title);
        res.setIcon(iconRID);
        MenuItemCompat.setShowAsAction(res, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means the selection was consumed; only ids not listed below fall through to the
        // framework.
        boolean result = true;

        Log.i(TAG, "onOptionsItemSelected()");

        switch (item.getItemId()) {
            case android.R.id.home:
                // Raises a static flag on AppCoreActivity before leaving a content or symbol
                // screen, so that screen can tell it was returned to from one of them.
                if (this instanceof ContentActivity || this instanceof SymbolActivity) {
                    AppCoreActivity._isFromContentActivity = true;
                }

                // Up behaves exactly like back, so it also goes through the onBackPressed override
                // below, which sets the result and plays the exit animation.
                onBackPressed();
                break;
            case R.id.action_buy_adfree:
                buyAdFree();
                break;
            case R.id.action_about:
                new DisclosureDialog(this).show();
                TrackingManager.trackEvent("menu", "disclosure");
                break;
            case R.id.action_support:
                TrackingManager.trackEvent("menu", "feedback");
                openSupportEmail();
                break;
            case R.id.action_report_bug:
                // The report dialog is a fragment shown through the support fragment manager under
                // the tag "dialog".
                ReportProblemFragment dialog = ReportProblemFragment.newInstance(this);
                dialog.show(getSupportFragmentManager(), "dialog");
                TrackingManager.trackEvent("menu", "report_problem");
                break;
            case R.id.action_signin:
                closeAppCoreOpenSetup(LogType.LOGIN);
                break;
            case R.id.action_signout:
                onOptionsSignOut();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Sign-out happens only after confirmation; Cancel has no listener, so it just dismisses the
     * dialog.
     */
    private void onOptionsSignOut() {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.logout_popup_text))
                .setPositiveButton("Sign out", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The setup restart is launched first, and then the Google API client is
                        // disconnected.
                        closeAppCoreOpenSetup(LogType.LOGOUT);
                        ApplicationState.disconnectGoogleApiClient();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private void buyAdFree() {
        if (mInAppBilling != null) {
            // Whatever the purchase flow sends back arrives through onActivityResult, where this
            // manager gets it first.
            mInAppBilling.buy(this, "ad_free_1");
        }
    }

    /**
     * The LOGIN case with no connection shows a toast and returns without leaving. Every other
     * path tracks its event and restarts the task at SetupCoreActivity. For example, LOGOUT logs
     * the user out, tracks "logout", then clears the task.
     */
    public void closeAppCoreOpenSetup(LogType type) {
        switch (type) {
            case LOGOUT:
                User.getInstance().logout(this);
                TrackingManager.trackEvent("menu", "logout");
                break;
            case LOGIN:
                if (!ConnectionChangeReceiver.isOnline()) {
                    Toast.makeText(this, R.string.internet_required_message, Toast.LENGTH_SHORT).show();
                    return;
                }
                TrackingManager.trackEvent("menu", "login");
                break;
            case NOT_PRO_USER:
                TrackingManager.trackEvent("menu", "not_pro_user");
                break;
            case UNREGISTER:
                TrackingManager.trackEvent("menu", "unregister_user");
                break;
            case NONE:
            default:
                break;
        }

        // The Intent exists only to supply the ComponentName. makeRestartActivityTask adds
        // FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TASK, so the whole back stack is dropped
        // and setup becomes the root.
        Intent mIntent = new Intent(getApplicationContext(), SetupCoreActivity.class);
        ComponentName cn = mIntent.getComponent();
        Intent mIntent2 = Intent.makeRestartActivityTask(cn);
        startActivity(mIntent2);
    }

    public void showSymbol(String symbol) {
        Intent intent = new Intent(this, SymbolActivity.class);
        intent.putExtra("selected_slug", symbol);
        // A negative request code makes this behave like startActivity, so no result is delivered
        // back here.
        startActivityForResult(intent, -1);
    }

    // article
    public void showArticle(String articleID) {
        setActionBarTitle("Analysis");
        Intent intent = createArticleIntent(this, articleID);
        startActivityForResult(intent, -1);
    }

    /**
     * Builds the same extras as showContent for a one-item list at index 0, titled "Analysis", so
     * ContentActivity reads a single article through the usual keys.
     */
    public Intent createArticleIntent(Context context, String articleID) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putString("table_title", "Analysis");
        bundle.putString("content_title", "Analysis");
        bundle.putString("content_list", Content.toJSON(new Content[]{new Article(articleID)}));
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    // mc
    public void showMarketCurrent(String mcID) {
        setActionBarTitle("News");
        Intent intent = createMarketCurrentIntent(this, mcID);
        startActivityForResult(intent, -1);
    }

    /**
     * Same layout as createArticleIntent, but with one market current under the title "News".
     */
    public Intent createMarketCurrentIntent(Context context, String mcID) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        bundle.putString("table_title", "News");
        bundle.putString("content_title", "News");
        bundle.putString("content_list", Content.toJSON(new Content[]{new MarketCurrent(mcID)}));
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    public void openSupportEmail() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to mail apps. The body starts with a
        // separator and the user agent line, leaving room above them for the user's text.
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.get_help_email_to)});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_feedback_subject));
        String text = "\n----------";
        text += "\nApp Info: " + SAHttpClient.getUserAgent();

        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        intent.setType("message/rfc822");
        startActivity(Intent.createChooser(intent, getString(R.string.email_support)));
    }

    public void hideKeyboard() {
        TextUtils.hideKeyboard(this);
    }

    public void showKeyboard() {
        TextUtils.showKeyboard(this);
    }

    public void showKeyboard(final View view) {
        // On displays shorter than 480 pixels the keyboard is never shown. Otherwise focus and the
        // keyboard follow after 1000 ms, on the looper of the calling thread.
        boolean isSmallScreen = getResources().getDisplayMetrics().heightPixels < 480;
        if (!isSmallScreen) {
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {
                                              view.requestFocus();
                                              showKeyboard();
                                          }
                                      }
                    , 1000l);
        }
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity first; the result and the transition set
        // right after it apply to that finish.
        super.onBackPressed();
        performFinish();
    }

    private void performFinish() {
        // The result is OK on every back or up exit.
        setResult(Activity.RESULT_OK);
        showAnimationOnExit();
    }

    @Override
    public void onStop() {
        super.onStop();
        ConnectionChangeReceiver.isOnline();
        isRunning = false;
    }

    // content
    public void showContent(final Content[] contentList, final int contentIndex) {
        // Throws if contentList is null or contentIndex is outside it. Otherwise it delegates with
        // the list title "Analysis" and an empty content title.
        Log.i(TAG, "showContent() contentList[contentIndex] type = " + contentList[contentIndex].getClass().getSimpleName());
        showContent(contentList, contentIndex, "Analysis", "");
    }

    public void showContent(Content[] contentList, int contentIndex, String contentListTitle, String contentTitle) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", contentIndex);
        bundle.putString("table_title", contentListTitle);
        bundle.putString("content_title", contentTitle);
        // The whole list travels as one JSON string, and "index" picks the item to open first.
        bundle.putString("content_list", Content.toJSON(contentList));

        Intent intent = new Intent(this, ContentActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, -1);
    }

    public void addFragment(Fragment fragment) {
        // Tagged by simple class name, so two fragments of the same class share a tag. commit is
        // asynchronous and throws if the state has already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.content_frame, fragment, fragment.getClass().getSimpleName())
                .commit();
    }

    public void showAnimationOnExit() {
        // Reverse of the transition set in onCreate.
        overridePendingTransition(R.anim.activity_zoom_in, R.anim.exit_from_right);
    }

}
