/*
 * Market-current variant of DashboardManager. It keeps the inherited response handling and Feed
 * building but requests mc ids from the api_mc_uri endpoint and stores its rows under the separate
 * "mcs" cache namespace.
 */
package sa.welrolor;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import sa.obtedex.IDataResponseEventListener;

public class MCManager extends DashboardManager {
    private String mUniqIndicator = "mcs";

    public MCManager(Context context, IDataResponseEventListener eventListener) {
        super(context, eventListener);
    }

    @Override
    String getUrl() {
      return mContext.getString(R.string.base_url) + mContext.getString(R.string.api_mc_uri);
    }

    @Override
    RequestParams getRequestParams(final String[] keys, long until, boolean forcePro) {
        RequestParams params = new RequestParams();

        for (String key : keys) {
            // Each id is put under the array-style name mc[mc_ids][], and ver=1 is added once
            // after the loop.
            params.put("mc[mc_ids][]", key);
        }

        params.put("ver", "1");

    	return params;
    }

    @Override
    String getUniqIndicator() {
        return mUniqIndicator;
    }
}
