/*
 * Decides when to show the rate-us prompt and offers sharing helpers. Constructing a Marketing
 * reads two General cache entries. Once at least eight notifications have been read and no rate-us
 * entry is stored, it asks the server through User whether to show the prompt.
 * mCheckDisplayPopupListener then shows the dialog if the server answers display and the
 * last-crash cache entry allows it. Both dialog methods store the rate-us key as shown and track
 * the display, so after either one appears the constructor's server check stops. Static helpers
 * send plain text to a chooser or to a single app package, and report whether the plus-one button
 * is enabled.
 */
package sa.oblara;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.zenvatro.CacheTable;
import sa.obtedex.CacheData;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.welrolor.TrackingManager;

public class Marketing {

    public static String TAG = "Marketing";
    /**
     * Any stored value under this key, not only "shown", stops the constructor from asking the
     * server again.
     */
    public static String RATE_US_KEY = "rate_us_popup_shown";
    public static String FB_KEY = "facebook_popup_enabled";
    public static final String PLUS_ONE_SHOWN_KEY = "plus_one_shown_key";


    public static String facebook_package = "com.facebook.katana";

    private final int READ_NOTIFICATION_FB_TRIGGER = 2;
    /**
     * The constructor asks the server once the stored read count reaches this; for example a count
     * of 7 does nothing, while 8 or more qualifies.
     */
    private final int READ_NOTIFICATION_RATE_US_NO_FB_TRIGGER = 8;
    private final int READ_NOTIFICATION_RATE_US_FB_TRIGGER = 12;

    private Context mContext;
    /**
     * Static, so the latest server answer is shared by every Marketing instance.
     */
    public static boolean showRateUsPopUp = false;

    public Marketing(Context context) {
        this.mContext = context;

        CacheData rateUsData =
                CacheTable.get(RATE_US_KEY, "General");

        CacheData readNotificationsCountCacheData =
                CacheTable.get("readNotifications", "General");

//        once enough notifications were read and the rate-us popup was never shown, ask the server whether to show it
        if (readNotificationsCountCacheData != null
                && Integer.parseInt(readNotificationsCountCacheData.value) >= READ_NOTIFICATION_RATE_US_NO_FB_TRIGGER
                && rateUsData == null) {
            User.getInstance().checkDisplayingRateUsPopUp(mContext, User.APP_NAME, mCheckDisplayPopupListener);
        }
    }

    private IDataResponseEventListener mCheckDisplayPopupListener = new IDataResponseEventListener() {

        @Override
        public void onResponse(ArrayList<?> response) {
            // Error lists and null objects are ignored; an empty list calls onError, which does
            // nothing here.
            if (response instanceof User.ServerErrorList) {
                return;
            }

            if (response.size() == 0) {
                onError();
                return;
            }

            JSONObject responseJson = (JSONObject) response.get(0);

            if (responseJson != null && responseJson.has("display")) {
                try {
                    showRateUsPopUp = responseJson.getBoolean("display");
                    // The dialog shows when there is no last-crash entry or its lastUpdateInSec is
                    // at least 604800, the number of seconds in seven days.
                    CacheData ecd = CacheTable.get(ApplicationState.LAST_TIME_CRASH_KEY, ApplicationState.TAG);
//                 create pop up if needed
                    if (showRateUsPopUp && (ecd == null || ecd.lastUpdateInSec >= 604800)) {

                       showRateUsPopUp();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Not cancelable, so the user must pick a button: No thanks stores FB_KEY as disable, while
     * Share hands text to facebook_package and stores it as enable.
     */
    public void shareItInFacebookPopUp() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder
                .setMessage(R.string.facebook_share_popup_text)
                .setNegativeButton(R.string.btn_no_thanks,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        CacheTable.set(new CacheData(FB_KEY, "disable", 0), "General");
                        dialog.cancel();
                    }
                }
        );
        alertDialogBuilder.setPositiveButton(R.string.btn_share,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        ShareWithSpecificApp(mContext, facebook_package, "com.facebook.katana.ShareLinkActivity", "https://m.facebook.com/sharer.php?u=..", "Looking for a finance app?", "Wellazo.com/download-app?source=facebook_app_sh");

                        CacheTable.set(new CacheData(FB_KEY, "enable", 0), "General");
                        TrackingManager.trackEvent("pop_up_review", "rate_clicked");
                    }
                }
        ).setCancelable(false);

        alertDialogBuilder.show();
        // This stores the rate-us key rather than FB_KEY, so showing this dialog also stops the
        // constructor's server check.
        CacheTable.set(new CacheData(RATE_US_KEY, "shown", 0), "General");
        TrackingManager.trackEvent("pop_up_review", "shown");

    }


    public void showRateUsPopUp() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(R.string.rate_us_pop_up_title).setMessage(R.string.rate_us_pop_up_message
        ).setNegativeButton(R.string.btn_no_thanks,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        TrackingManager.trackEvent("pop_up_review", "no_thanks_clicked");
                        dialog.cancel();
                    }
                }
        );
        alertDialogBuilder.setPositiveButton(R.string.btn_rate,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            // The market scheme opens the store app; if no activity handles it,
                            // the ActivityNotFoundException falls back to the web store page for
                            // the same package id.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName())));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mContext.getPackageName())));
                        }
                        TrackingManager.trackEvent("pop_up_review", "rate_clicked");
                    }
                }
        ).setCancelable(false);

        alertDialogBuilder.show();
        // This is recorded right after show() and before any button press, so a user who picks No
        // thanks is still counted as shown.
        CacheTable.set(new CacheData(RATE_US_KEY, "shown", 0), "General");
        TrackingManager.trackEvent("pop_up_review", "shown");

    }

    public static void Share(Context ctx, String sharedTitle, String sharedText) {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, sharedTitle);
        sendIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
        // The chooser lets the user pick the target app and is titled "Content Sharing".
        ctx.startActivity(Intent.createChooser(sendIntent, "Content Sharing"));


    }


    /**
     * Restricts the send intent to one package; any exception from starting it, such as no
     * activity in that package handling it, is swallowed without notice.
     */
    public static void ShareWithSpecificApp(Context ctx, String socialNetworkPackage, String activity, String url, String sharedTitle, String sharedText) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.setPackage(socialNetworkPackage);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedText);
            ctx.startActivity(sharingIntent);
        } catch (Exception e) {
        }
    }

    /**
     * True when no plus-one entry is cached under the Marketing tag, or when its value is exactly
     * "false".
     */
    public static boolean isPlusButtonEnable() {
        CacheData tcd = CacheTable.get(PLUS_ONE_SHOWN_KEY, TAG);
        return (tcd == null)
                || ((tcd != null) && tcd.value.equals("false"));
    }
}
