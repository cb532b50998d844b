package sa.calnovan;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.io.IOException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.galralio.User;

/**
 * The one HTTP client of the sa.* app (loopj), with retrying requests.
 */
public class SAHttpClient extends AsyncHttpClient {
    private static final String TAG = "SAHttpClient";
    private static final int MAX_RETRIES = 3;
    private static final int RETRY_DELAY_MS = 2000;
    private static SAHttpClient sInstance;

    private SAHttpClient() {
        setUserAgent(getUserAgent());
        setThreadPool(ApplicationState.getThreadPoolExecutor());
    }

    public static synchronized SAHttpClient getInstance() {
        if (sInstance == null) sInstance = new SAHttpClient();
        return sInstance;
    }

    public static String getUserAgent() {
        return ApplicationState.getAppContext().getString(R.string.app_name) + "/" + ApplicationState.appVersionCode
                + " (Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }

    /**
     * The signed-in (sync) user's id and token go along with the requests from here on: the
     * comments API, whose URLs name no user, posts as that user, and forcePro's full content is
     * the user's own; with no such user they go empty (loopj 1.4.3 removes no header).
     */
    public void setHeader(boolean forcePro) {
        User user = User.getInstance();
        boolean signedIn = user.isSyncUser();
        addHeader("user_id", signedIn ? user.getUserId() : "");
        addHeader("user_remember_token", signedIn ? user.getUserToken() : "");
    }

    public HTTPRetrier getWithRetry(String url, RequestParams params, boolean showRetryProgress, JsonHttpResponseHandler handler) {
        return new HTTPRetrier(false, url, params, showRetryProgress, handler).send();
    }

    public HTTPRetrier postWithRetry(String url, RequestParams params, boolean showRetryProgress, JsonHttpResponseHandler handler) {
        return new HTTPRetrier(true, url, params, showRetryProgress, handler).send();
    }

    /**
     * One request that is sent again, a few times and while online, when it fails or the server
     * answers with an error status (5xx); stop() ends the retrying. The handler gets the last
     * answer, on the thread where this one gets it (made beside the handler, it gets the same).
     */
    public class HTTPRetrier extends JsonHttpResponseHandler {
        private final boolean mPost;
        private final String mUrl;
        private final RequestParams mParams;
        private final boolean mShowProgress;
        private final JsonHttpResponseHandler mHandler;
        private int mAttempts = 0;
        private boolean mStopped = false;

        HTTPRetrier(boolean post, String url, RequestParams params, boolean showProgress, JsonHttpResponseHandler handler) {
            mPost = post;
            mUrl = url;
            mParams = params;
            mShowProgress = showProgress;
            mHandler = handler;
        }

        HTTPRetrier send() {
            if (mPost) post(mUrl, mParams, this);
            else get(mUrl, mParams, this);
            return this;
        }

        public void stop() {
            mStopped = true;
        }

        private boolean retry(Throwable error) {
            if (!(error instanceof IOException) || error instanceof HttpResponseException
                    && ((HttpResponseException) error).getStatusCode() < 500) return false;
            if (mStopped || ++mAttempts > MAX_RETRIES || !ConnectionChangeReceiver.isOnline()) return false;
            if (mShowProgress) Log.i(TAG, "retry " + mAttempts + ": " + mUrl);
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mStopped) send();
                }
            }, RETRY_DELAY_MS * mAttempts);
            return true;
        }

        @Override public void onSuccess(int statusCode, JSONObject response) { mHandler.onSuccess(statusCode, response); }
        @Override public void onSuccess(int statusCode, JSONArray response) { mHandler.onSuccess(statusCode, response); }
        @Override public void onFailure(Throwable error, JSONObject response) { if (!retry(error)) mHandler.onFailure(error, response); }
        @Override public void onFailure(Throwable error, JSONArray response) { if (!retry(error)) mHandler.onFailure(error, response); }
        @Override public void onFailure(Throwable error, String response) { if (!retry(error)) mHandler.onFailure(error, response); }
    }
}
