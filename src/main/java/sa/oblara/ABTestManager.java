/*
 * Fetches the A/B tests for Android devices from the server and records the ones this client acts
 * on. getAllABTestToPerform sends a GET with device_type=android to base_url plus the tests path
 * through the shared SAHttpClient. The responseHandler field receives the reply. On success, a
 * true sticky_banner_test flag in the tests object stores STICKY_CONTENT_SMART_BANNER through
 * Settings; failures are only logged.
 */
package sa.oblara;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ui.widget.SAAdView;
import sa.calnovan.SAHttpClient;
import sa.calnovan.Settings;

public class ABTestManager {
    private Context mContext;
    public static String TAG = "ABTestManager";
    /**
     * getInstance creates this lazily from the first context passed; contexts passed in later
     * calls are ignored.
     */
    public static ABTestManager INSTANCE;

    public ABTestManager(Context context) {
        mContext = context;
    }

    public static ABTestManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ABTestManager(context);
        }
        return INSTANCE;
    }

    /**
     * Only TEST_BANNER counts as an A/B-tested ad type; every other type returns false.
     */
    public static boolean isPerformABTest(SAAdView.AdType adType) {
        switch (adType) {
            case TEST_BANNER:
                return true;
            default:
                return false;
        }
    }

    public void getAllABTestToPerform() {
        RequestParams params = new RequestParams();
        params.put("device_type", "android");
        String url = mContext.getString(R.string.base_url) + "/api/v1/abtest/get_tests";
        SAHttpClient client = SAHttpClient.getInstance();
        client.get(url, params, responseHandler);
    }

    JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject responseObject) {

            // A null reply or one carrying error_message is skipped, though "onSuccess" is still
            // logged below.
            if ((null != responseObject) && !responseObject.has("error_message")) {
                try {
                    JSONObject testsObj = responseObject.getJSONObject("tests");
                    // optBoolean yields false when the key is missing, so settings are left
                    // unchanged then.
                    if (testsObj.optBoolean("sticky_banner_test")) {
                        Settings settings=new Settings();
                        settings.setABTest(SAAdView.AdType.STICKY_CONTENT_SMART_BANNER);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.e("ABTestManager: ", "onSuccess");
        }

        @Override
        public void onFailure(Throwable error, String errorResponse) {
            // The three onFailure overloads differ only in the type of the reply body; the
            // trailing 1, 2 or 3 in the log shows which one fired.
            Log.e(ABTestManager.TAG, "ABTestManager: " + errorResponse + " 1");
        }

        @Override
        public void onFailure(Throwable error, JSONObject errorResponse) {
            Log.e(ABTestManager.TAG, "ABTestManager: " + errorResponse + " 2");
        }

        @Override
        public void onFailure(Throwable error, JSONArray errorResponse) {
            Log.e(ABTestManager.TAG, "ABTestManager: " + errorResponse+" 3");
        }

    };

}
