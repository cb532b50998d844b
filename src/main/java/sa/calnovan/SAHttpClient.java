package sa.calnovan;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.wellazo.webwrapper.R;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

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

    /** forcePro asks for the signed-in user's full (pro) content: the user's credentials go along. */
    public void setHeader(boolean forcePro) {
        User user = User.getInstance();
        if (forcePro && user.isSyncUser()) {
            addHeader("user_id", user.getUserId());
            addHeader("user_remember_token", user.getUserToken());
        } else {
            removeHeader("user_id");
            removeHeader("user_remember_token");
        }
    }

    public HTTPRetrier getWithRetry(String url, RequestParams params, boolean showRetryProgress, AsyncHttpResponseHandler handler) {
        return new HTTPRetrier(false, url, params, showRetryProgress, handler).send();
    }

    public HTTPRetrier postWithRetry(String url, RequestParams params, boolean showRetryProgress, AsyncHttpResponseHandler handler) {
        return new HTTPRetrier(true, url, params, showRetryProgress, handler).send();
    }

    /**
     * One request that is sent again, a few times and while online, when it fails or the server
     * answers with an error status; stop() ends the retrying.
     */
    public class HTTPRetrier implements ResponseHandlerInterface {
        private final boolean mPost;
        private final String mUrl;
        private final RequestParams mParams;
        private final boolean mShowProgress;
        private final AsyncHttpResponseHandler mHandler;
        private int mAttempts = 0;
        private boolean mStopped = false;

        HTTPRetrier(boolean post, String url, RequestParams params, boolean showProgress, AsyncHttpResponseHandler handler) {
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

        private boolean retry() {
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

        @Override
        public void sendResponseMessage(HttpResponse response) throws IOException {
            if (response.getStatusLine().getStatusCode() >= 500 && retry()) return;
            mHandler.sendResponseMessage(response);
        }

        @Override
        public void sendFailureMessage(int statusCode, Header[] headers, byte[] body, Throwable error) {
            if (!retry()) mHandler.sendFailureMessage(statusCode, headers, body, error);
        }

        @Override public void sendStartMessage() { if (mAttempts == 0) mHandler.sendStartMessage(); }
        @Override public void sendFinishMessage() { mHandler.sendFinishMessage(); }
        @Override public void sendProgressMessage(int written, int total) { mHandler.sendProgressMessage(written, total); }
        @Override public void sendSuccessMessage(int statusCode, Header[] headers, byte[] body) { mHandler.sendSuccessMessage(statusCode, headers, body); }
        @Override public void sendRetryMessage() { mHandler.sendRetryMessage(); }
        @Override public URI getRequestURI() { return mHandler.getRequestURI(); }
        @Override public Header[] getRequestHeaders() { return mHandler.getRequestHeaders(); }
        @Override public void setRequestURI(URI uri) { mHandler.setRequestURI(uri); }
        @Override public void setRequestHeaders(Header[] headers) { mHandler.setRequestHeaders(headers); }
        @Override public void setUseSynchronousMode(boolean value) { mHandler.setUseSynchronousMode(value); }
    }
}
