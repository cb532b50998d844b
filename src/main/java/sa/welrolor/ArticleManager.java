/*
 * Fetches articles by id from the server, turns each JSON entry into an Article and hands the list
 * to the listener; it can also rebuild the list from articles already stored on the device. The
 * overrides supply the URL, the request parameters and the cache indicator, while
 * handleResponseData, buildEntities and getAllArticleEntities turn server or stored data into
 * Article objects. All three apply one display rule: an article that is not fullDisplay, or that
 * is embargoed or archived while the user is not a pro user, is dropped from the cache under this
 * manager's indicator.
 */
package sa.welrolor;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.zenvatro.ArticleDataObject;
import sa.zenvatro.CacheTable;
import sa.obtedex.CacheData;
import sa.obtedex.DataResponse;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Article;
import sa.galralio.User;

/**
 * Data manager for articles.
 */
public class ArticleManager extends DataManager {

    /** Trace TAG. */
    private static String TAG = ArticleManager.class.getSimpleName();

    /** UNIQ_INDICATOR. */
    private static String UNIQ_INDICATOR = "article";

    /**
     * Replaced by a fresh list on each handleResponseData call and filled there, so it holds the
     * articles of the last parsed response.
     */
    private ArrayList<Article> articleList;

    /**
     * Constructor.
     * @param context Application context
     * @param eventListener ArticleDataObject observer
     */
    public ArticleManager(Context context, IDataResponseEventListener eventListener) {
        super(context, eventListener);
    }

    @Override
    protected void buildEntities(final ArrayList<JSONObject> data) {
        // Parsing and cache deletes run on a background thread; onPostExecute then delivers the
        // list to the listener on the main thread.
        AsyncTask<Void, Void, ArrayList<Article>> entitiesAsyncTask = new AsyncTask<Void, Void, ArrayList<Article>>() {
            @Override
            protected ArrayList<Article> doInBackground(Void... params) {

                ArrayList<Article> articles = new ArrayList<>(data.size());
                for (JSONObject articleJson : data) {
                    try {
                        Article article = new Article(articleJson);
                        // && binds tighter than ||, so the rule reads !fullDisplay || ((embargo ||
                        // archived) && !pro). With fullDisplay true and archived true, a pro user
                        // keeps the cache entry and a non-pro user loses it. The article is still
                        // added to the returned list either way; only its cache entry goes.
                        if (!article.fullDisplay || (article.embargo || article.archived) && !User.getInstance().isProUser()){
                            CacheTable.delete(article.articleId, getUniqIndicator());
                        }
                        articles.add(article);
                    } catch (Exception e) {
                        Log.e(TAG, "Exception while buildEntityByKeys: " + e);
                    }
                }
                return articles;
            }

            @Override
            protected void onPostExecute(ArrayList<Article> articles) {
                if (mResponseEvent != null) {
                    mResponseEvent.onResponse(articles);
                }
            }
        };

        entitiesAsyncTask.execute();
    }

    /**
     * Specific URL for this data object.
     * @return API URL
     */
    @Override
    String getUrl() {
        return mContext.getString(R.string.base_url) + mContext.getString(R.string.api_article_uri);
    }

    /**
     * Create specific request parameters for this data object.
     * @param keys article identifiers
     * @param until ignore
     * @param random adds a random parameter to the request
     * @return RequestParams
     */
    @Override
    RequestParams getRequestParams(String[] keys, long until, boolean random) {

        RequestParams params = new RequestParams();
        // All ids go in one comma-joined value, so {"12","34"} becomes "12,34".
        params.put("ar[article_ids][]", StringUtils.join(keys, ','));
        params.put("ar[full]", "1");
        if (random) {
            // Math.random() * 1000000 is a double in [0, 1000000) sent as its decimal string, so
            // two otherwise equal requests carry different query strings.
            params.put("random", String.valueOf(Math.random() * 1000000));
        }
        return params;
    }

    /**
     * Process the response data. Transform the JSONObject to the entity object.
     * @param response DataResponse
     */
    @Override
    void handleResponseData(final DataResponse response, long until) {

        try{

        // The reply must look like {"ar":{"articles":{"<id>":{...}}}}. A missing key throws and
        // lands in the catch below, so the listener is not called for that response.
        JSONObject articles = response.jsonData.getJSONObject("ar").getJSONObject("articles");
        Iterator<?> articlesIterator = articles.keys();
        final ArrayList<JSONObject> arJSONObjects = new ArrayList<>(articles.length());
        final ArrayList<String> aids = new ArrayList<>(articles.length());
        final ArrayList<Article> newArticleList = new ArrayList<>();
        articleList = newArticleList;

        while(articlesIterator.hasNext()) {
            String aid = (String) articlesIterator.next();
            JSONObject arJSONObject = articles.getJSONObject(aid);
            aids.add(aid);
            arJSONObjects.add(arJSONObject);

            // A single entry that Article cannot parse throws here and ends the whole response the
            // same way, with no listener call.
            Article article = new Article(arJSONObject);
            articleList.add(article);
        }

        // aids, arJSONObjects and newArticleList are filled in step, so index i refers to the same
        // article in all three. The runnable reads the local newArticleList rather than the field,
        // because a later response may replace the field before this runs. Cache writes run on the
        // shared executor, so the listener below gets the list before they finish.
        ApplicationState.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < aids.size(); i++) {
                    Article cachedArticle = newArticleList.get(i);
                    // This is the negation of the display rule, so only articles that pass it are
                    // cached, each keyed by its id and stored as its raw JSON text.
                    if (!(!cachedArticle.fullDisplay || (cachedArticle.embargo || cachedArticle.archived) && !User.getInstance().isProUser())){
                        CacheData cd = new CacheData(aids.get(i), arJSONObjects.get(i).toString(), 0);
                        CacheTable.set(mContext, cd, getUniqIndicator());
                    }
                }
            }
        });

        if (mResponseEvent != null) {
            mResponseEvent.onResponse(articleList);
        }
        } catch(Exception e){
            Log.e(TAG, "handleResponseData: " + e);
        }
    }

    /**
     * Processes the data retrieved from DB.
     */
    protected void getAllArticleEntities() {
        AsyncTask<Void, Void, ArrayList<Article>> entitiesAsyncTask = new AsyncTask<Void, Void, ArrayList<Article>>() {
            @Override
            protected ArrayList<Article> doInBackground(Void... params) {
                // Stored articles that fail the display rule are removed from the cache, from
                // ArticleDataObject and from the returned list.
                ArrayList<Article> articles = ArticleDataObject.getAll(mContext);

                // Iterator removal keeps the list consistent while dropping articles
                Iterator<Article> articlesIterator = articles.iterator();
                while (articlesIterator.hasNext()) {
                    Article article = articlesIterator.next();
                    try {
                        if (!article.fullDisplay || (article.embargo || article.archived) && !User.getInstance().isProUser()){
                            CacheTable.delete(article.articleId, getUniqIndicator());
                            ArticleDataObject.delete(article.articleId, mContext);
                            articlesIterator.remove();
                        }
                    } catch (Exception e) {
                        // A failure on one article is logged and that article stays in the list.
                        Log.e(TAG, "Exception while buildEntityByKeys: " + e);
                    }
                }
                return articles;
            }

            @Override
            protected void onPostExecute(ArrayList<Article> articles) {
                if (mResponseEvent != null) {
                    mResponseEvent.onResponse(articles);
                }
            }
        };

        entitiesAsyncTask.execute();
    }

    /**
     * Returns the UNIQ_INDICATOR of this data manager class.
     *
     * @return String with the indicator.
     */
    @Override
    String getUniqIndicator() {
        return UNIQ_INDICATOR;
    }
}
