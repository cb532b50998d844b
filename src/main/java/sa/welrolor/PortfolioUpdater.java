/*
 * Pulls the signed-in user's portfolio into PortfoliosDataObject. Creating an instance starts the
 * fetch: the constructor turns retries off and requests the single key "all" with the static TTL.
 * refresh sets TTL to 60 and forecedRefresh sets it to 0, each on the executor just before
 * constructing. A usable cached row ends the call with no update, because buildEntities does
 * nothing.
 */
package sa.welrolor;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.json.JSONObject;

import sa.ApplicationState;
import sa.zenvatro.CacheTable;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.CacheData;
import sa.obtedex.DataResponse;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.User;
import sa.oblara.Marketing;

public class PortfolioUpdater extends DataManager {

    private static String UNIQ_INDICATOR = "portfolio";
    private static String KEY = "all";
    /**
     * Static and shared by all instances, so each refresh task rewrites it before constructing an
     * updater.
     */
    private static int TTL = 60;

    public PortfolioUpdater(Context context, IDataResponseEventListener eventListener) {
        super( context, eventListener);
        configRetries(false, false);
        super.getValueWithKeysInArray(new String[]{KEY}, TTL);
    }

    public static void  refresh() {
        ApplicationState.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                TTL = 60;
                new PortfolioUpdater(ApplicationState.getAppContext(), null);
            }
        });
    }

    public static void forecedRefresh() {
        ApplicationState.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                // With TTL 0, any row whose lastUpdateInSec is above zero is refetched while
                // online.
                TTL = 0;
                new PortfolioUpdater(ApplicationState.getAppContext(), null);
            }
        });
    }

    @Override
    public void getValueWithKeysInArray(String[] keys, int ttl) {
        // The caller's keys are ignored; the portfolio always lives under the one key "all".
        super.getValueWithKeysInArray(new String[] {KEY}, ttl);
    }

    @Override
    protected void buildEntities(ArrayList<JSONObject> objects) {
    }

    @Override
    String getUrl() {
        return mContext.getString(R.string.base_url) + mContext.getString(R.string.api_portfolio_uri);
    }

    @Override
    RequestParams getRequestParams(String[] keys, long until, boolean forcePro) {
        RequestParams params = new RequestParams();
        params.put("user_id",User.getInstance().getUserId());
        params.put("user_remember_token",User.getInstance().getUserToken());

        return params;
    }

    @Override
    void handleResponseData(DataResponse response, long until) {

        // Nothing is applied or cached for a user who is not a sync user, so the next call finds
        // no row and requests again.
        if (User.getInstance().isSyncUser()) {
        	if (response.jsonData.optBoolean("plus_one") && Marketing.isPlusButtonEnable()) {
        		CacheTable.set(new CacheData("plus_one_shown_key", "false", 0), Marketing.TAG);
					}
            // Sent for each sync-user response, whether or not plus_one was set.
            mContext.sendBroadcast(new Intent("plus_one_action"));
            PortfoliosDataObject.getInstance().serverUpdate(response.jsonData);
        	saveCache(KEY, response.jsonData.toString(), until);
        }
    }

    @Override
    String getUniqIndicator() {
        return UNIQ_INDICATOR;
    }

}
