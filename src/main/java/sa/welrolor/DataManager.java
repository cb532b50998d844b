/*
 * Base for managers that serve keyed JSON from a local CacheTable and fall back to an HTTP GET.
 * getValueWithKeysInArray loads cached rows for the keys and, when every row is usable, hands them
 * to buildEntityByCache. Otherwise it requests the missing or stale keys through the subclass's
 * getUrl and getRequestParams and passes a successful body to handleResponseData. A subclass may
 * then cache it with saveCache and build it with buildEntity. getUniqIndicator namespaces every
 * cache read, write and delete.
 */
package sa.welrolor;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.zenvatro.CacheTable;
import sa.obtedex.CacheData;
import sa.obtedex.DataResponse;
import sa.obtedex.IDataResponseEventListener;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.SAHttpClient;

public abstract class DataManager {
    private static String TAG = "DataManager";
	private boolean mShowRetryProgress = true;
	private boolean mUseRetries = true;
    /**
     * Passed both to getRequestParams and to the client header before each request.
     */
    public boolean forcePro = false;

	protected Context mContext;
	protected IDataResponseEventListener mResponseEvent;

	public DataManager(Context context, IDataResponseEventListener eventListener) {
		mContext = context;
		mResponseEvent = eventListener;
	}
	
	public ArrayList<String> getCacheWithKeysInArray(String[] keys) {
        return null;
    }

    /**
     * Uses until 0, so cache keys carry no suffix. An OutOfMemoryError while looking up or
     * starting the request is logged instead of thrown.
     */
    public void getValueWithKeysInArray(final String[] keys, int ttl) {

        Log.i(TAG, "DataManager - getValueWithKeysInArray()");
        try {
             getValueWithKeysInArray(keys, ttl, 0);
        } catch (OutOfMemoryError ex) {
            System.gc();

            Log.e(TAG, "OutOfMemoryError while DataManager.getValueWithKeysInArray()", ex);
        }
    }

	public void getValueWithKeysInArray(final String[] keys, final int ttl, final long until) {
        Log.i(TAG, "DataManager - getValueWithKeysInArray()");

		// Rows are matched to keys by position, so loadCache must return them in the order of
		// keys.
		ArrayList<CacheData> data = loadCache(keys, until);
    	ArrayList<String> requestKeys = new ArrayList<String>();
    	
        if ( data.size() == 0 ) {
            Collections.addAll(requestKeys, keys);
        } else {
        	ArrayList<String> keysArrayList = new ArrayList<String>();
            Collections.addAll(keysArrayList, keys);

            for (int i = 0; i < data.size(); i++) {
                CacheData cd = data.get(i);
                // A key is requested again when its row is null or empty, or when lastUpdateInSec
                // exceeds ttl while online; offline, a stale row is still used. E.g. ttl 60 and
                // lastUpdateInSec 90 is refetched online and served from cache offline.
                if (cd == null || cd.isEmpty() || (cd.lastUpdateInSec > ttl && ConnectionChangeReceiver.isOnline())) {
                    requestKeys.add(keysArrayList.get(i));
                }
            }

            // The cache is served only when no key needs a request. If any key is stale, the call
            // goes to the network and the usable rows are not built here.
            if (requestKeys.size() == 0 && data.size() > 0) {
                Log.d("dataManager: ", "buildEntityByCache");
                buildEntityByCache(data);
            	return;
            }
        }

		// getUrl reads string resources through mContext, so a null context is replaced by the
		// application context first.
		if ( mContext == null ) {
			Log.i(TAG, "DataManager - getValueWithKeysInArray - mContext = null");
			mContext = ApplicationState.getAppContext();
		}
		
    	String url = getUrl();
    	RequestParams params = getRequestParams(requestKeys.toArray(new String[requestKeys.size()]),until, forcePro);
    	SAHttpClient client = SAHttpClient.getInstance();
        client.setHeader(forcePro);
    	JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
    		@Override
    		public void onSuccess(JSONObject response) {
    			// A body that contains "errors" counts as a failure and goes to onError.
    			if ( response != null && !response.has("errors")) {
                    Log.d("dataManager: ", "onSuccess");

		    		DataResponse r = new DataResponse();
		    		// keys is the caller's full key list, not requestKeys.
		    		r.keys = keys;
                    r.jsonData = response;
		    		handleResponseData(r, until);
    			} else if (mResponseEvent != null) {
		    		mResponseEvent.onError();
    			}
    		}

		    @Override
	        public void onFailure(Throwable e, String errorResponse) {
                Log.e(TAG, "onFailure: [" + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]" + errorResponse);
	            if (mResponseEvent != null) {
	        		mResponseEvent.onError();
	            }
	        }

		    @Override
	        public void onFailure(Throwable e, JSONObject errorResponse) {
			    Log.e(TAG,"onFailure: [" + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]" + errorResponse);
			    // An "errors" value of "log out user" is only logged. Each failure variant ends in
			    // onError when a listener is set.
			    if (errorResponse != null && errorResponse.has("errors")) {
			    	try {
						if (errorResponse.getString("errors").equals("log out user")) {
							Log.e(TAG, "onFailure : [" + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]user sync error - you are redirect to the login page!!!!");
						}
					} catch (JSONException exp) {
						Log.e(getClass().getName(), exp.toString());
					}
			    }

	            if (mResponseEvent != null) {
	        		mResponseEvent.onError();
	            }
	        }

		    @Override
	        public void onFailure(Throwable e, JSONArray errorResponse) {
			    Log.e(TAG,"onFailure: [" + Thread.currentThread().getStackTrace()[2].getLineNumber() + "]" + errorResponse);
	            if (mResponseEvent != null) {
	        		mResponseEvent.onError();
	            }
	        }
    	};
    	
    	// getWithRetry is the default; configRetries(false, ...) switches to a single get.
    	if (mUseRetries) {
    		client.getWithRetry(url, params, mShowRetryProgress, responseHandler);
    	} else {
    		client.get(url, params, responseHandler);
    	}
    	
    	Log.e(" url : ", url);
	}
    
    public void configRetries(boolean use, boolean showProgress) {
		mUseRetries = use;
		mShowRetryProgress = showProgress;
	}
	
	protected String[] keysWithUntil(final String[] keys, long until) {
    	String[] newKeys = new String[keys.length];
    	
    	for (int i=0; i<keys.length; ++i) {
    		// Key "abc" with until 1500 becomes "abc:1500". saveCache builds the same form, so
    		// writes and reads line up.
    		String keyWithUntil = keys[i] + ":" + until;
    		newKeys[i] = keyWithUntil;
    	}
    	
    	return newKeys;
    }
    
	protected CacheData saveCache(String key, String value, long until) {
        if(until > 0) {
        	key = key + ":" + until;
        }
		CacheData cacheData = new CacheData(key, value, 0);
        CacheTable.set(cacheData, getUniqIndicator());

		return cacheData;
	}

    protected ArrayList<CacheData> loadCache(String[] keys, long until) {
        return CacheTable.gets(until > 0 ? keysWithUntil(keys, until) : keys, getUniqIndicator());
    }

    protected void buildEntityByKeys(String[] keys, long until) {

        Log.i(TAG, "DataManager - buildEntityByKeys()");

        ArrayList<CacheData> cacheData = CacheTable.gets(until > 0 ? keysWithUntil(keys, until) : keys, getUniqIndicator());
        buildEntityByCache(cacheData);
    }

	public void cleanDB() {
		CacheTable.delete(getUniqIndicator(), 432000);// 5 days
	}

    public void clearAll() {
       CacheTable.delete(getUniqIndicator());
    }

    abstract String getUrl();
	abstract void handleResponseData(DataResponse data, long until);
    abstract void buildEntities(final ArrayList<JSONObject> jsonData);
    abstract RequestParams getRequestParams(final String[] keys, long until, boolean forcePro);
	abstract String getUniqIndicator();

    /**
     * Empty rows and rows that fail to parse are skipped, so objects can be shorter than data or
     * empty; buildEntities is still called.
     */
    protected final void buildEntityByCache(final ArrayList<CacheData> data) {

        Log.i(TAG, "DataManager - buildEntityByCache()");

        ArrayList<JSONObject> objects = new ArrayList<JSONObject>(data.size());

		for (CacheData el : data) {
			try {
				if (!el.isEmpty()) {
                      objects.add(new JSONObject(el.value));
                 }
			} catch (JSONException ex) {
				Log.e(TAG,"Error creating JSONObject",ex);

			} catch (OutOfMemoryError ex) {
				Log.e(TAG,"OutOfMemoryError while creating JSONObject",ex);

			}
		}

        buildEntities(objects);
    }

    /**
     * Wraps one response object in a one-element list, the same shape the cache path passes to
     * buildEntities.
     */
    protected void buildEntity(final JSONObject json) {

        Log.i(TAG, "DataManager - buildEntity()");

        ArrayList<JSONObject> ar = new ArrayList(1);
        ar.add(json);
        buildEntities(ar);
    }

}
