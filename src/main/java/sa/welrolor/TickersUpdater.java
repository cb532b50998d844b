/*
 * Refreshes the search ticker data when the cache entry "all" under "search_tickers" is missing or
 * its lastUpdateInSec has reached twelve hours of seconds. If the cached value looks like a
 * yyyyMMdd date, only changes since that date are requested, otherwise the full list. A successful
 * response without "errors" is applied to SearchDataObject on a background executor, after which
 * the current New York date is cached for the next incremental request and the listener is told on
 * the UI thread. Download failures call onError the same way.
 */
package sa.welrolor;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.wellazo.webwrapper.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.alrevo.MainActivity;
import sa.zenvatro.CacheTable;
import sa.zenvatro.SearchDataObject;
import sa.obtedex.CacheData;
import sa.obtedex.IDataResponseEventListener;
import sa.calnovan.SAHttpClient;

public class TickersUpdater {

    private static final String TAG = "TickersUpdater";

    private static final String INDICATOR = "search_tickers";
    private static final String KEY = "all";

    public static void update(final Context context, final IDataResponseEventListener eventListener) {
        CacheData cd = CacheTable.get(KEY, INDICATOR);

        // Twelve hours is 43200 seconds; below that the cached data is reused and no callback
        // happens.
        if (cd == null || cd.lastUpdateInSec >= TimeUnit.HOURS.toSeconds(12)) {

            // A cached yyyyMMdd date means only the changes since then are needed
            String url = context.getString(R.string.base_url);
            // matches requires the whole value to be eight digits starting with 2, the shape
            // written by the formatter below.
            if (cd != null && cd.value.matches("2[0-9]{7}")) {
                url += context.getString(R.string.api_symbol_changes) + "/" + cd.value;
            } else {
                url += context.getString(R.string.api_tickers_uri);
            }
            SAHttpClient client = SAHttpClient.getInstance();
            client.get(url, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(final JSONObject response) {
                    // A null response or one containing "errors" is dropped: the cache keeps its
                    // old value and the listener hears nothing.
                    if (response != null && !response.has("errors")){
                        // Applying tickers and writing the cache run on the executor, off the HTTP
                        // callback.
                        ApplicationState.getExecutorService().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SearchDataObject.getInstance().updateTickers(response);
                                    // The New York zone fixes which calendar day is stored
                                    // regardless of the device's zone.
                                    SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
                                    fmt.setTimeZone(TimeZone.getTimeZone("America/New_York"));
                                    // Written only after updateTickers succeeds, so a parse error
                                    // leaves the previous date and the next run repeats the same
                                    // request.
                                    CacheTable.set(new CacheData(KEY, fmt.format(new Date()), 0), INDICATOR);
                                    // runOnUiThread needs an activity, so contexts other than
                                    // MainActivity get no callback.
                                    if(eventListener != null && context instanceof MainActivity) {
                                        ((MainActivity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                eventListener.onResponse(null);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    Log.e(TAG, "Error parsing response: " + e);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    Log.e(TAG, "Error downloading tickers: " + e);
                    // Same rule as on success: only a MainActivity context gets onError, on its UI
                    // thread.
                    if(eventListener != null && context instanceof MainActivity) {
                        ((MainActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                eventListener.onError();
                            }
                        });
                    }
                }
            });
        }

    }

}
