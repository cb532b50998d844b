/*
 * Registers this device's push settings with the server. It posts the device and GCM registration
 * tokens, the user credentials of a sync user, and a pro and regular flag for each stored
 * notification type. Nothing is sent without a registration id or a connection, and the reply is
 * only used to log a failure.
 */
package sa.welrolor;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import sa.zenvatro.PortfoliosDataObject;
import sa.galralio.Notification;
import sa.galralio.NotificationItems;
import sa.galralio.User;
import sa.gcm.GCMIntentService;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.SAHttpClient;

public class NotificationUpdater {

	private static String TAG = "NotificationUpdater";
	
		
	public static void performServerUpdate(Context context) {
		String regid = GCMIntentService.regId();
		if (regid.length()!=0 && ConnectionChangeReceiver.isOnline()) {
			String url = context.getString(R.string.base_url) + context.getString(R.string.api_notification_uri);
			RequestParams params = new RequestParams();
			params.put("device_token", TrackingManager.getDeviceID());
			params.put("device_kind", "android");
			params.put("app_kind", "portfolio");
			if (User.getInstance().isSyncUser()) {
				params.put("user_token", User.getInstance().getUserToken());
                params.put("user_id", User.getInstance().getUserId());
			}
			params.put("reg_token", regid);

			NotificationItems notificationItems = PortfoliosDataObject.getNotification();
			
			for (Notification n : notificationItems.get())
			{
				// Flags are named by slug, e.g. slug "earnings" with pro true and regular false
				// gives earnings[pro]=1 and earnings[regular]=0.
				params.put(n.getSlug() + "[pro]", n.isPro() ? "1" : "0");
				params.put(n.getSlug() + "[regular]", n.isRegular() ? "1" : "0");
			}
			
	    	SAHttpClient client = SAHttpClient.getInstance();
		    client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String arg0) {
				}
					
				@Override
		        public void onFailure(Throwable arg0, String arg1)
		        {
		            Log.e(TAG, "onFailure:" + arg0.toString() + ":" + arg1);
		        }
			});
		}
		
	}
}
