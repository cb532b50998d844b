/*
 * Fetches the dashboard payload through the DataManager cache-or-network flow and turns it into an
 * ordered list of Feed sections. A fresh response is cached, built, and its article ids are
 * prefetched through a separate ArticleManager, while cached payloads reach buildEntities
 * directly. buildEntities parses on a background AsyncTask, groups articles from "ar" and market
 * currents from "mc" by section name, and hands the list to the listener on the main thread.
 */
package sa.welrolor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import sa.obtedex.DataResponse;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Article;
import sa.galralio.Feed;
import sa.galralio.MarketCurrent;

public class DashboardManager extends DataManager {
	private static String TAG = "DashboardManager";
	private String mUniqIndicator = "dashboard";

	private DashboardManager self;

	public DashboardManager(Context context, IDataResponseEventListener eventListener) {
		super(context, eventListener);
		self = this;
	}

	/**
	 * The article ids are the keys of ar.articles. If ar is missing or malformed, the exception is
	 * only logged, and the response is still cached under keys[0] and built.
	 */
	void handleResponseData(DataResponse response, long until) {
	    ArrayList<String> ids = new ArrayList<String>();
        try {
        	JSONObject ar = response.jsonData.getJSONObject("ar");
        	if ( ar.length() > 0 ) {
                JSONObject articles = ar.getJSONObject("articles");
                for (Iterator articlesIterator = articles.keys(); articlesIterator.hasNext(); ) {
                    ids.add((String) articlesIterator.next());
                }
            }

        } catch (Exception e) {
            Log.e(TAG,"Exception while handleResponseData: " + e);
        }

   		saveCache(response.keys[0], response.jsonData.toString(), until);
   		buildEntity(response.jsonData);

        if (ids.size() > 0) {
            // The prefetch has no listener and retries without a progress indicator. Its ttl of
            // 86400 seconds leaves articles cached less than a day ago unrequested, and until 0
            // keeps their cache keys unsuffixed.
            ArticleManager am = new ArticleManager(mContext, null);
            am.configRetries(true, false);
            am.getValueWithKeysInArray(ids.toArray(new String[ids.size()]), 86400, 0);
        }
	}

    /**
     * Only jsonData.get(0) is parsed. With an empty list or no listener the background step
     * returns null, so a listener with an empty list receives onResponse(null).
     */
    protected void buildEntities(final ArrayList<JSONObject> jsonData) {
    	AsyncTask<Void, Void, ArrayList<Feed>> entitiesAsyncTask = new AsyncTask<Void, Void, ArrayList<Feed>>() {
        	@Override
            protected ArrayList<Feed> doInBackground(Void... params) {
                if (!jsonData.isEmpty() && mResponseEvent != null) {

                	ArrayList<Feed> feeds = new ArrayList<Feed>();
                	HashMap<String, Feed> feedWithSection = new HashMap<String,Feed>();

                	// Feeds are appended only in the ordering step at the end. Any JSON error
                	// before it, such as an id in feed with no entry in articles, leaves the
                	// listener with an empty list.
                	try {
	                  	JSONObject json = jsonData.get(0);
	                  	JSONObject ar = null;
	                  	if (json.has("ar")) {
	                  		ar = json.getJSONObject("ar");
	                  		if ( ar.length() > 0 ) {
			                    JSONObject jsonFeed = ar.getJSONObject("feed");
			                    JSONObject articles = ar.getJSONObject("articles");
			                    // an article is placed only in the first section that lists it
			                    ArrayList<String> articlesIds = new ArrayList<String>();
			               
			                    for(Iterator feedIterator = jsonFeed.keys(); feedIterator.hasNext();) {
			                        String section = (String) feedIterator.next();

			                        Feed feed = feedWithSection.get(section);
			                        if (feed == null) {
			                            feed = new Feed(section);
			                        }

			                        JSONArray idsArray = jsonFeed.getJSONArray(section);
			                        for (int i = 0; i < idsArray.length(); i++) {
			                            // Ids arrive as JSON numbers and become strings to match
			                            // the keys of articles, e.g. 42 becomes "42".
			                            String aid = Integer.toString(idsArray.getInt(i));

			                            // With feed {top:[5,7], news:[7,9]} and top read first,
			                            // top gets 5 and 7 and news gets only 9. Which section is
			                            // read first follows the JSONObject key order.
			                            if (!articlesIds.contains(aid)) {
			                                articlesIds.add(aid);
			                                feed.articles.add(new Article(articles.getJSONObject(aid)));
			                            }
			                        }

			                        Collections.sort(feed.articles);
			                        feedWithSection.put(section, feed);
			                    }
		                    }
	                    }

	                    // "mc" is read from the top-level object, not from ar. Its entries merge
	                    // into the Feed of the same section name, so one section can carry both
	                    // articles and mcs.
	                    if (json.has("mc")) {
	                    	JSONObject mc = json.getJSONObject("mc");
	                  		if ( mc.length() > 0 ) {
	                            for(Iterator mcsIterator = mc.keys(); mcsIterator.hasNext();) {
	                                String section = (String) mcsIterator.next();

			                        Feed feed = feedWithSection.get(section);
			                        if (feed == null) {
			                            feed = new Feed(section);
			                        }

			                        JSONObject sectionMcs = mc.getJSONObject(section);
			                        for (Iterator sectionMcsIterator = sectionMcs.keys(); sectionMcsIterator.hasNext(); ) {
			                            String mcid = (String) sectionMcsIterator.next();
			                            feed.mcs.add(new MarketCurrent(mcid, sectionMcs.getJSONObject(mcid)));
			                        }

			                        Collections.sort(feed.mcs);
			                        feedWithSection.put(section, feed);
	                            }

	                    	}

	                    }

	                    // With an order array, feeds follow it and sections it does not list are
	                    // dropped. Listed names without a feed are skipped. Without ar or order,
	                    // feeds come out in HashMap order, which is unspecified.
	                    if ( ar != null && ar.has("order") ) {
	                    	JSONArray sections = ar.getJSONArray("order");
	                    	for (int i = 0; i < sections.length(); i++) {
	                            String section = sections.getString(i);
	                            if (feedWithSection.containsKey(section)) {
	                                feeds.add(feedWithSection.get(section));
	                            }
	                    	}
	
	                    } else {
	                        for (Iterator<String> itr = feedWithSection.keySet().iterator(); itr.hasNext(); ) {
	                            feeds.add(feedWithSection.get(itr.next()));
	                        }
	                    }

                	} catch (Exception e) {
                		Log.e(TAG, "Exception while buildEntityByKeys: " + e);
                	}
                	return feeds;
            	} else {
            		return null;
				}
            }

        	@Override
	        protected void onPostExecute(ArrayList<Feed> result) {
	            if (mResponseEvent != null && self != null) {
	                mResponseEvent.onResponse(result);
	            }
	        }
	    };
	    entitiesAsyncTask.execute();
	}


    @Override
	String getUrl() {
    	return mContext.getString(R.string.base_url) + mContext.getString(R.string.api_dashboard_uri);
	}

	@Override
	RequestParams getRequestParams(final String[] keys, long until, boolean forcePro) {
    	RequestParams params = new RequestParams();
		for (int i = 0; i < keys.length; i++) {
			// Every key is put under the one parameter name "dashboard".
			params.put("dashboard", keys[i]);
		}

		return params;
	}

	@Override
	String getUniqIndicator() {
		return mUniqIndicator;
	}

}
