/*
 * Builds query parameters for a symbol-keyed dashboard feed, splitting the requested keys between
 * an "ar" section and an "mc" section according to the current feed filter, and separately fetches
 * price quotes for a list of symbols. getValueWithKeysInArray stores the individual keys, and
 * getRequestParams reads those stored keys rather than its own keys argument, so it reflects
 * whichever call to getValueWithKeysInArray came last. setFeedKind sets the filter and the cache
 * indicator used by later requests. getPrices uses a lazily created static HTTP client and reports
 * rows of identifier, last price and previous close to the response listener.
 */
package sa.welrolor;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import sa.ApplicationState;
import sa.obtedex.IDataResponseEventListener;

public class SymbolDataManager extends DashboardManager {
    /**
     * Selects which sections and parameter names getRequestParams emits: Symbols and Sectors fill
     * both "ar" and "mc", Articles only "ar", MarketCurrents only "mc".
     */
    public enum FeedFilter {
        Symbols,
        Sectors,
        Articles,
        MarketCurrents
    }

    /**
     * Sent as per_page for each section that ends up with keys.
     */
    private final int MAX_ITEMS;
    private static String TAG = "SymbolDataManager";
    /**
     * Returned by getUniqIndicator; setFeedKind changes it only for Articles and MarketCurrents,
     * so Symbols and Sectors keep whatever value was last set.
     */
    private String mUniqIndicator = "symbols";

    // Current filter
    private FeedFilter mFeedFilter = FeedFilter.Symbols;

    public SymbolDataManager(Context context, IDataResponseEventListener eventListener, int max_items) {
        super(context, eventListener);
        MAX_ITEMS = max_items;
    }

    // last keys
    private String[] mKeys;

    @Override
    public void getValueWithKeysInArray(String[] keys, int ttl, long until) {
        // Kept whole for getRequestParams, while the superclass gets them as one comma-joined key,
        // e.g. {"AAPL","mc:GOOG"} becomes "AAPL,mc:GOOG".
        mKeys = keys;

        super.getValueWithKeysInArray(new String[]{StringUtils.join(mKeys, ',')}, ttl, until);
    }

    @Override
    String getUrl() {
        return mContext.getString(R.string.base_url) + mContext.getString(R.string.api_symbol_uri);
    }

    // Collects the keys carrying the given "prefix:" (prefix stripped), plus unprefixed keys if requested
    private String extractKeys(String[] keys, String prefix, boolean useNoPrefix){
        ArrayList<String> list = new ArrayList<String>(keys.length);
        for (String key : keys) {
            // Only the first colon splits, so "ar:X:Y" with prefix "ar" yields "X:Y". With keys
            // {"ar:X","mc:Y","Z"}, prefix "ar" and useNoPrefix true, the result is "X,Z".
            int index = key.indexOf(':');
            if (index >= 0) {
                if (key.substring(0, index).equals(prefix)) {
                    list.add(key.substring(index + 1));
                }
            } else {
                if (useNoPrefix) {
                    list.add(key);
                }
            }
        }
        // Null instead of an empty string lets callers skip the parameter entirely.
        return list.isEmpty() ? null : StringUtils.join(list, ',');
    }

    @Override
    RequestParams getRequestParams(String[] keys, long until, boolean globalQuery) {
        RequestParams params = new RequestParams();

        String arKeys = null;
        String mcKeys = null;

        switch (mFeedFilter) {
            case Symbols:
                arKeys = extractKeys(mKeys, "ar", true);
                mcKeys = extractKeys(mKeys, "mc", true);

                if(arKeys != null){
                    params.put("ar[symbols][]", arKeys);
                }
                if(mcKeys != null){
                    params.put("mc[symbols][]", mcKeys);
                }
                break;
            case Sectors:
                arKeys = extractKeys(mKeys, "ar", true);
                mcKeys = extractKeys(mKeys, "mc", true);

                // For Sectors the "ar" keys go out as a single sector value, while the "mc" keys
                // become current_tags.
                if(arKeys != null){
                    params.put("ar[sector]", arKeys);
                }
                if(mcKeys != null){
                    params.put("mc[current_tags][]", mcKeys);
                }
                break;
            case Articles:
                arKeys = extractKeys(mKeys, "ar", true);
                if(arKeys != null){
                    params.put("ar[symbols][]", arKeys);
                }
                break;
            case MarketCurrents:
                mcKeys = extractKeys(mKeys, "mc", true);
                if(mcKeys != null){
                    params.put("mc[symbols][]", mcKeys);
                }
                break;
        }

        // Paging is added only for sections that have keys. Subtracting one makes until exclusive,
        // e.g. until 1000 sends 999; zero or a negative until sends no bound.
        if(arKeys != null) {
            params.put("ar[per_page]", Integer.toString(MAX_ITEMS));
            if (until > 0) {
                params.put("ar[until]", String.valueOf(until - 1));
            }
        }
        if(mcKeys != null) {
            params.put("mc[per_page]", Integer.toString(MAX_ITEMS));
            if (until > 0) {
                params.put("mc[until]", String.valueOf(until - 1));
            }
        }
        params.put("ver", "1");

        return params;
    }

    @Override
    String getUniqIndicator() {
        return mUniqIndicator;
    }

    public void setFeedKind(FeedFilter kind) {
        mFeedFilter = kind;
        switch (mFeedFilter) {
            case Articles:
                mUniqIndicator = "symbols_ar";
                break;
            case MarketCurrents:
                mUniqIndicator = "symbols_mc";
                break;
        }
    }

    /**
     * Shared by every instance, created on the first getPrices call, running on the application
     * thread pool with a 2-second timeout.
     */
    private static AsyncHttpClient mAsyncHttpClient;

    public String[] ssymbol;

    public void getPrices(String[] symbols) {

        ssymbol=symbols;

        // Without a context nothing is sent and the listener is never called.
        if (mContext != null) {
            RequestParams params = new RequestParams();

            if (mAsyncHttpClient == null) {
                mAsyncHttpClient = new AsyncHttpClient();
                mAsyncHttpClient.setThreadPool(ApplicationState.getThreadPoolExecutor());
                mAsyncHttpClient.setTimeout(2 * 1000);
            }

            String url = mContext.getString(R.string.xignite_base_url) + mContext.getString(R.string.api_prices_uri);
            params.put("_token", "YOUR_XIGNITE_TOKEN");
            params.put("IdentifierType", "Symbol");
            // Locale.ROOT keeps lowercasing independent of the device locale, so letters such as
            // "I" always map to "i".
            params.put("Identifiers", StringUtils.join(symbols, ',').toLowerCase(Locale.ROOT));
            params.put("_fields", "Identifier,Last,Change,PreviousClose,High,Low");
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {

                    System.out.println("response is here..."+response);
                    Log.d("eventstaker","into response!!");
                    try {
                        ArrayList<String[]> res = null;
                        // A null body still reaches the listener, as onResponse(null).
                        if (response != null) {
                            JSONTokener tokener = new JSONTokener(response);
                            JSONArray symbolsResponce = new JSONArray(tokener);
                            res = new ArrayList<String[]>(symbolsResponce.length());

                            for (int i = 0; i < symbolsResponce.length(); i++) {

                                // Each element must carry Identifier, Last and PreviousClose; a
                                // missing one makes getString throw, ending the loop. Rows keep
                                // those three values in that order.
                                JSONObject symbol = symbolsResponce.getJSONObject(i);
                                String indentifier = symbol.getString("Identifier");
                                String last = symbol.getString("Last");
                                String close = symbol.getString("PreviousClose");
                                String[] cells = {indentifier, last, close};
                                res.add(cells);
                            }
                        }
                        mResponseEvent.onResponse(res);
                    }
                    catch (Exception e) {
                        // Parse errors are only logged, so the listener gets no callback in that
                        // case.
                        if(e != null && e.getMessage() != null) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            };
            mAsyncHttpClient.get(url, params, responseHandler);
        }
    }

}
