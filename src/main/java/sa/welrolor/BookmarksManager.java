package sa.welrolor;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import sa.obtedex.IDataResponseEventListener;
import sa.calnovan.SAHttpClient;

/**
 * Data manager for the user's bookmarks.
 */
public class BookmarksManager extends DashboardManager {

    /** Trace TAG. */
    private static String TAG = BookmarksManager.class.getSimpleName();

    /** UNIQ_INDICATOR. */
    private String mUniqIndicator = "bookmarks";

    /**
     * Constructor.
     * @param context Application context
     * @param eventListener BookmarksManager observer
     */
    public BookmarksManager(Context context, IDataResponseEventListener eventListener) {
        super(context, eventListener);
    }

    /**
     * Specific URL for this data object.
     * @return API URL
     */
    @Override
    String getUrl() {
        return mContext.getString(R.string.base_url) + mContext.getString(R.string.api_bookmarks_uri);
    }

    /**
     * Create specific request parameters for this data object.
     * @param keys ignore
     * @param until ignore
     * @param random ignore
     * @return RequestParams
     */
    @Override
    RequestParams getRequestParams(String[] keys, long until, boolean random) {

        // The bookmark list request carries no parameters; keys, until and random are not used.
        RequestParams params = new RequestParams();

        return params;
    }

    /**
     * Returns the UNIQ_INDICATOR of this data manager class.
     *
     * @return String with the indicator.
     */
    @Override
    String getUniqIndicator() {
        return mUniqIndicator;
    }

    /**
     * Background refresh cache data.
     * @param context Application context
     */
    public static void refreshCacheData(Context context) {
        // Uses a null listener, so this refresh reports to nobody.
        BookmarksManager bm = new BookmarksManager(context,null);
        bm.configRetries(true, false);
        bm.getValueWithKeysInArray(new String[]{"bookmarks"}, 0);
    }

    /**
     * Add a bookmark.
     * @param articleId Article identifier
     */
    public void addBookmark(String articleId) {

        RequestParams params = new RequestParams();
        params.put("id", articleId);

        String url = mContext.getString(R.string.base_url) + mContext.getString(R.string.api_bookmark_uri);
        SAHttpClient client = SAHttpClient.getInstance();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG,"onSuccess:"+response.toString());
                // A fresh manager reloads the cached bookmarks. The listener then gets null, which
                // signals success with no payload.
                refreshCacheData(mContext);

                if (mResponseEvent != null) {
                    mResponseEvent.onResponse(null);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                // Failure details are not passed on; the listener only learns that the call
                // failed.
                if (mResponseEvent != null) {
                    mResponseEvent.onError();
                }
            }
        });
    }

    /**
     * Delete a bookmark.
     * @param articleId Article identifier
     */
    public void deleteBookmark(String articleId) {

        RequestParams params = new RequestParams();
        params.put("id", articleId);
        // Add and delete share one endpoint, and only the "delete" flag tells them apart.
        params.put("delete", "true");

        String url = mContext.getString(R.string.base_url) + mContext.getString(R.string.api_bookmark_uri);
        SAHttpClient client = SAHttpClient.getInstance();
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG,"onSuccess:"+response.toString());
                refreshCacheData(mContext);

                if (mResponseEvent != null) {
                    mResponseEvent.onResponse(null);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                if (mResponseEvent != null) {
                    mResponseEvent.onError();
                }
            }
        });
    }
}
