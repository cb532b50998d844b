package sa.welrolor;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Notification;
import sa.galralio.NotificationItems;
import sa.galralio.Portfolio;
import sa.galralio.PortfolioSummery;
import sa.calnovan.SAHttpClient;

/**
 * Requests the server's action list as soon as it is constructed, and passes a successful reply to
 * the listener.
 */
public class ActionsManager {

    private static final String TAG = ActionsManager.class.getSimpleName();
    private static String currentSupportVersion = "1";
    private Context mContext;
    private IDataResponseEventListener mResponseEvent;

    /**
     * Constructor.
     * @param context Application context
     * @param lastTimeOpened last time the application was opened
     * @param mCheckMarketingListener listener notified with the actions response
     */
    public ActionsManager(Context context, String lastTimeOpened, IDataResponseEventListener mCheckMarketingListener) {
        this.mContext = context;
        // The listener must be set before getActions runs, because the response callback reads it.
        mResponseEvent = mCheckMarketingListener;
        getActions(lastTimeOpened);
    }

    /**
     * Specific URL for this data object.
     * @return API URL
     */
    String getUrl() {
        return mContext.getString(R.string.base_url) + mContext.getString(R.string.api_actions);
    }

    /**
     * Requests the actions from the server.
     * @param lastTimeOpened lastTimeOpened
     */
    public void getActions(String lastTimeOpened) {
        RequestParams params = new RequestParams();
        params.put("actions_version", currentSupportVersion);
        params.put("last_time_opened",lastTimeOpened);
        params.put("notifi_tickers",String.valueOf(CountAllCheckedBoxStatus()));
        params.put("portfolio_stocks",String.valueOf(CountAllPortfolioStocks()));
        String url = getUrl();

        SAHttpClient client = SAHttpClient.getInstance();
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Replies carrying an "errors" key are dropped, so the listener is called only for
                // a usable reply.
                if (response != null && !response.has("errors") && mResponseEvent != null) {
                    // The listener takes a list, so the single reply is wrapped in one.
                    ArrayList<JSONObject> objs = new ArrayList<>();
                    objs.add(response);
                    mResponseEvent.onResponse(objs);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {

            }
        });
    }

    /**
     * <h1>CountAllPortfolioStocks</h1>
     *  <p> Count All Symbols in all our portfolios </p>
     * @return int Portfolio Stocks Counter
     *
     */
    private int CountAllPortfolioStocks() {
      // Sums slug counts over all portfolios, so a symbol held in two portfolios counts twice. For
      // example, portfolios with 3 and 5 slugs give 8.
      int allSymbolsCount=0;
      ArrayList<Portfolio> symbolsPortfolios = new ArrayList<>();
      ArrayList<PortfolioSummery> portfolios = PortfoliosDataObject.getInstance().getPortfoliosSummery();//get the summery of all portfolios
      for(int i=0 ; i<portfolios.size() ; i++){
          int PortfolioID = (int) portfolios.get(i).getID();
          Portfolio symbolsPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(PortfolioID);
          String[] portfolioSlugs = symbolsPortfolio.getSlugs();
          allSymbolsCount+=portfolioSlugs.length;
      }
      return allSymbolsCount;
    }
    /**
     * <h1>CountAllCheckedBoxStatus</h1>
     *  <p> Count All Notification ticker/action is checked. </p>
     * @return int Checkers Counter
     */
    private int CountAllCheckedBoxStatus() {
        // Counts only notifications whose isRegular() is true; an empty list gives 0.
        int allCheckedCount=0;
        NotificationItems notificationItems = PortfoliosDataObject.getNotification();
        for (Notification noti : notificationItems.get()) {
            if(noti.isRegular()) allCheckedCount++;
        }
        return allCheckedCount;
    }
    /**
     * <h1>getActionsByVersion</h1>
     * <p>get the list of actions that suitable with current client version.</p>
     *
     **/
    public static ArrayList<String> getActionsByVersion(){
        // Each resource entry has the form "version|action,action". For example, "1|a,b" gives
        // ["a","b"] when currentSupportVersion is "1". The first matching entry wins, and null is
        // returned when none matches. Every entry up to the match must contain "|", since data[1]
        // is read before the version is compared.
        ArrayList<String> list;
        String [] mAllactions = ApplicationState.getAppContext().getResources().getStringArray(R.array.flexible_popup_actions) ;
        for (String s : mAllactions) {
            String[] data = StringUtils.split(s,"|");
            String version =data[0];
           String[]actions=StringUtils.split(data[1],",");
            if(version.equals(currentSupportVersion)) {
                list = new ArrayList<>(Arrays.asList(actions));
                return list;
            }
        }
        return null;
    }
}
