/*
 * Records analytics page views and events, sending each to the shared Google Analytics tracker and
 * posting it to a server URL built from the base_url resource, or saving it in TrackingOfflineData
 * when offline or when the post fails. Page views are chained through static state: each gets a
 * fresh UUID, and mLastTrackKey and mLastReferrer keep that key and its URL so the next page view
 * reports them as its referrer, while mSessionKey groups views until setSessionKey replaces it. A
 * page view is one string of positional fields joined with ";;;", while an event is a set of form
 * parameters with an optional JSON data object. sendOfflineData drains the saved queue on the
 * executor, reposting stored page views and replaying stored events through trackEvent. The
 * constructor sets mType suffixes and the staging toast flag, so it must run before tracking for
 * those to apply.
 */
package sa.welrolor;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.zenvatro.CacheTable;
import sa.zenvatro.PortfoliosDataObject;
import sa.zenvatro.TrackingOfflineData;
import sa.obtedex.CacheData;
import sa.galralio.Article;
import sa.galralio.MarketCurrent;
import sa.galralio.User;
import sa.gcm.GCMIntentService;
import sa.ui.widget.GUI;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.SAHttpClient;

public class TrackingManager {

	public static final String 		TAG = "TrackingManager"; 	
	/**
	 * Created once when the class loads and replaced only by setSessionKey, so every page view
	 * until then carries the same session key.
	 */
	private static String 			mSessionKey = generateUniqueString();
	/**
	 * Empty until the first page view stores its UUID here. trackEvent fills it with a fresh UUID
	 * if it is still empty, and reset clears it.
	 */
	private static String 			mLastTrackKey = "";
	/**
	 * URL of the previous page view, sent as the referrer field. sendPageView and setRefferURL
	 * both overwrite it.
	 */
	private static String 			mLastReferrer = "";
	/**
	 * Sent as the "version" parameter of events and as the first field of every page view string.
	 */
	private static String 			kMoneVersion = "2";
	/**
	 * Base type string that setTrackingType extends with suffixes. The result is sent with both
	 * events and page views.
	 */
	private static String 			mType ="android";
	/**
	 * True while a drain started by sendOfflineData is running, so a second call made during that
	 * drain returns without starting another.
	 */
	private static Boolean 			OfflineActionLock = false; 
	/**
	 * Set only by the constructor, when base_url contains "staging.". When true, each tracked
	 * event and page view is also shown as a toast.
	 */
	private static boolean 			mEnableMoneLogcat = false;
			
	// MoneActions - regular actions : 
	
	// Paywall - 	
	public static final String 		MINI_APP_STORE							= "mini_app_store";
	public static final String 		ALPHA_DASH								= "dashboard/pro/sa-a-rich";
	public static final String 		NOT_PRO_USER							= "not_pro_user";
	
	// App Store - 
	public static final String		RATE_US_POPUP 							= "pop_up_review";
	
	// View Types ( These are part of the page view cointaing the page views )
	public static final String		ARTICLE 								= "article";
	public static final String 		MCS_PAGE								= "currents";
	public static final String 		MC										= "currents/post";
	public static final String 		MC_SHARE								= "mc_share_bottom";
	public static final String		NEW_ANALYSUS							= "news_analysis";
	public static final String 		COMMENTS								= "comments";
	
	// Intro / Sub Screens - 
	private static final String 	PAGE_END_ACTION 						= "page_end";	 
	public static final String 		PRIVACY									= "privacy_terms";
	public static final String 		TERMS_OF_USE							= "terms-of-use";			
	public static final String 		EMAIL_CONFIRM							= "email_confirmation";
	public static final String 		DISCLOSURE								= "disclosure";
	public static final String 		LOGIN									= "login";
	public static final String 		APP_TOUR_GUIDE							= "features_guide";	
	public static final String 		SIGNUP									= "signup";
	
	//Portfolio
	public static final String		PORTFOLIO_PRICES						= "portfolio/prices";
	public static final String 		PORTFOLIO_STOCKS						= "portfolio/prices/stocks";
	
	//Tech
	public static final String		SYMBOL_PRICE							= "symbol/price";	
	public static final String 		MARKET_DATA								= "market_data";			
	public static final String 		STOCK_SEARCH							= "stock_search";
	public static final String 		SYMBOL_CHART							= "symbo_chart";
	
	// SIDE MENU
	public static final String 		MENU									= "menu";
	public static final String 		SYNC									= "sync";
	public static final String 		BOOKMARKS								= "my_bookmarks";
	public static final String 		NOTFICATION_SETTINGS					= "notifications";
	public static final String 		FEEDBACK								= "feedback";
	public static final String 		REPORT									= "report_problem";
	public static final String 		HELP_SUPPORT							= "help_support";
	public static final String 		LOGOUT									= "logout";
	public static final String 		UNREGISTER_USER							= "unregister_user";
	public static final String 		ACTIONBAR_TABS 							= "actionbar_tabs";
	public static final String 		CONTENT_NAV 							= "content_navigation";
	public static final String 		PRO_DASH 								= "dashboard/pro";
	//POPUPS
	public static final String 		BOOKMARKED_POPUP						= "bookmarked_popup";
	public static final String 		MARKETING_POPUP							= "popup_";
	public static final String 		FORGOT_POPUP							= "forgot_popup";
	public static final String 		UPDATE_POPUP							= "update_popup";
	public static final String 		FONT_SIZE								= "font_size";
	public static final String 		SET_PASS								= "set_password"; 
	public static final String 		PLUS_ONE_PROMO							= "plus_one_promo";
	public static final String 		PROCESS_INTENT							= "process_intent";
	
	//others
	public static final String 		ARTICLE_BUTTON_BOTTOM					= "article button bottom";
	
	//set-up flow
	public static final String 		SETUP_OFFLINE							= "setup_offline";
	public static final String 		TICKERS_UPDATE							= "tickers_update";	
	public static final String 		MARKET									= "market";
	public static final String 		NOTFICATIONS_SERVICE					= "notifications_service";
	public static final String 		GLOBAL_EVENT							= "global_event";
	public static final String 		NOTIFICATIONS_INBOX						= "notifications_inbox";
	public static final String 		NOTIFICATION_EVENT						= "notification_event";
	public static final String 		SYNC_LINK								= "sync_link";
	
	//set-up flow - newes
	public static final String 		SETUP_STEP1								= "roadblock/step_1";
	public static final String 		SETUP_STEP2								= "roadblock/step_2";
	public static final String 		SETUP_SYNC								= "roadblock/sync";
	
	/**
	 * Filled lazily by the first getDeviceID call and then reused for the life of the process.
	 */
	private static String 			mDeviceID								= null;
	
	
	public TrackingManager() {
		// check for staging env to enable / disable moneActions logs 
		if (ApplicationState.getAppContext().getString(R.string.base_url).contains("staging.")) {
			mEnableMoneLogcat = true;
		}
		// The flag above and the type suffixes are set only when an instance is built; the static
		// tracking methods themselves never call this constructor.
		setTrackingType();
	}
	
	/**
	 * Appends to mType without resetting it, so each call adds the suffixes again. A tablet TECH
	 * build with a four-part version code gets "android_tablet_tech_dev".
	 */
	public static void setTrackingType(){
		
		if (ApplicationState.isTablet())
			mType += "_tablet";
		
		switch(ApplicationState.appType)
		{
			case TECH:
				mType += "_tech";
				break;
			default :
				break;
		}
		
		if (StringUtils.split(ApplicationState.appVersionCode, ".").length == 4) mType += "_dev";
	}
	
	public static void trackArticlePageView(Article article, boolean backButton){
		
		String symbols = null;
		String sectors = null;
		String themes = null;
		String authors = null;
		
		try{
			// StringUtils.split treats ";;;" as a set of separator characters, and runs of them
			// count as one break. So both "a;;;b;;;c;;;d" and "a;b;c;d" give four parts.
			if(article.moneData != null && article.moneData.length() > 0){
				String[] parsedData = StringUtils.split(article.moneData, ";;;");

				// Any count other than four leaves all four values null, and sendPageView then
				// sends "{}" for each of them.
				if(parsedData.length == 4){
					symbols = parsedData[0];
					sectors = parsedData[1];
					themes = parsedData[2];
					authors = parsedData[3];
				}
			}
			
			// Any exception, including one from a null article, is printed and the page view is
			// dropped.
			sendPageView(ARTICLE, article.articleId, symbols, sectors, themes, authors, backButton);
		
		}
		catch(Exception e){ e.printStackTrace(); }
	} 
	
	public static void trackMcPageView(MarketCurrent marketCurrent, boolean backButton){
	
		// Sectors, themes and authors are passed as null here, so they are sent as "{}".
		sendPageView(MC , marketCurrent.mcId , marketCurrent.symbols, backButton);
	}
	
	public static void trackPageView(String source, String action, boolean backButton)
	{
		if(action == null) action = ""; //avoid null actions
		
		// The symbols argument is "" rather than null, so the mcsymbol field is sent empty instead
		// of "{}".
		sendPageView(source , action, "", backButton);
	}
	
	public static String getAppType(){
		return mType;
	}
	
	/**
	 * Extra data must come as key/value pairs. An odd count, or none at all, sends no data object.
	 */
	public static void trackEvent(final String source, final String action, Object ... data)
	{	
		try{
			// When offline, only source and action are saved. The data pairs are dropped, and the
			// replay in sendOfflineData sends "offline", 1 in their place.
			if(!ConnectionChangeReceiver.isOnline())
			{
				saveOfflineEvent(source, action);
				return;
			}
			
			// An event sent before any page view makes the key here, and the next page view then
			// reports this key as its referrer.
			if(mLastTrackKey.length() == 0) mLastTrackKey = generateUniqueString();
				
			RequestParams params = new RequestParams();
			params.put("version", kMoneVersion);
			params.put("key", mLastTrackKey);
			params.put("type", mType);
			params.put("source", source.toLowerCase());
			// The server action has spaces replaced: "Share Button" becomes "share_button". The
			// analytics hit below keeps the spaces, and &ea gets the action with its original
			// case.
			params.put("action", action.toLowerCase().replaceAll(" ", "_"));
			
			/*------ regular action tracking --------*/
			String stringObjTracker = "";
			// A non-empty, even-length data array becomes one JSON object. For example, ("id", 5,
			// "pos", "top") gives {"id":5,"pos":"top"}.
			if (data.length > 0 && data.length % 2 == 0){

				JSONObject dataObj = new JSONObject();
				for (int i = 0; i < data.length; i += 2) {					
			        try{
			        	// data holds pairs of key and value
			        	dataObj.put(data[i].toString(), data[i + 1]);
			        }
			        catch(JSONException ex){
			        	Log.e(TAG, "Error creating data object", ex);		        	
			        }
			    }
				
				stringObjTracker = dataObj.toString();
				params.put("data", stringObjTracker);
			}
			/*---------------------------------------*/
			
			
			/*------ Google analytics tracking --------*/
			 // Get tracker.
		    Tracker tracker = ApplicationState.getGaTracker();
		    // The label is the data JSON, or "" when no pairs were given.
		    MapBuilder mapBuilder = MapBuilder
		        .createEvent(source.toLowerCase(), // Event category
		                     action.toLowerCase(),  // Event action
		                     stringObjTracker,   // Event label (data object)
		                     null );  // Event value
		    
		    // General app tracking 
		    tracker.set("&an", ApplicationState.getAppContext().getString(R.string.app_name));  
		    // Values set on the tracker stay on it for its later hits, so each call sets them
		    // again before sending.
		    tracker.set("&cd", source.toLowerCase());
		    tracker.set("&ea", action);
		    
		    // send analytics event.
		    tracker.send(mapBuilder.build());
	
			Log.d("Google analytics - create event ", source.toLowerCase() + "   " + action);
			
			// Toasts are shown only on the main thread, because events replayed by sendOfflineData
			// run on an executor thread without a looper.
			if(mEnableMoneLogcat && Looper.myLooper() == Looper.getMainLooper()){
				Toast p = Toast.makeText(ApplicationState.getAppContext(), "create event : " + source.toLowerCase() + "   " + action, Toast.LENGTH_SHORT);
				p.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (int) GUI.getScreenHeight(ApplicationState.getAppContext()));
				p.show();
			}			
			/*---------------------------------------*/
			
			
			/*------ Mone tracking server --------*/
			sendEvent(params, new Runnable(){
				@Override
				public void run() {
					saveOfflineEvent(source, action);
				}
			});
			/*---------------------------------------*/
			
			Log.d(TAG, params.toString());
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	
	public static void trackPageEnd(String source){
		// A page end is sent as an event with the action "page_end", so it follows the same
		// online, offline and failure handling as other events.
		trackEvent(source, PAGE_END_ACTION);	
	}
	
	public static void setSessionKey(){
		mSessionKey = generateUniqueString();
	}
	
	public static void setRefferURL(String referrer){
		// Adds a leading slash, so "home" becomes "/home". The next page view overwrites it with
		// its own URL.
		mLastReferrer = "/" + referrer;
	}
	
	public static void sendOfflineData(){
		
		if(!OfflineActionLock){
			
			ApplicationState.getExecutorService().execute(new Runnable(){
				public void run() 
				{
					try{
						OfflineActionLock = true;
						
						// Each row is deleted before it is sent. A stored page view is reposted
						// with no error callback, so if that post fails it is not saved again. A
						// replayed event goes through trackEvent, which saves it again if offline
						// or on failure.
						ArrayList<TrackingOfflineData.OfflineData> list = TrackingOfflineData.get();
						for(TrackingOfflineData.OfflineData object : list){
							// Losing the connection stops the drain, and the rows not yet reached
							// stay stored for a later call.
							if(!ConnectionChangeReceiver.isOnline()) break;					
							
							TrackingOfflineData.delete(object.id);
							
							if (object.isPageview){
								RequestParams params = new RequestParams();
								params.put("mone", object.value);
								sendPageView(params, null);
							}
							else{
								JSONObject json = new JSONObject(object.value);								
								// The "offline", 1 pair marks the replayed event in its data
								// object.
								trackEvent(json.getString("path"), json.getString("action"), "offline" ,1);
							}									
							
							// Waits 200 ms between items, so a long queue is not posted all at
							// once.
							Thread.sleep(200);
						}
						
					}
					catch(Exception e){
						// Any exception ends the drain early, but the lock is still cleared on the
						// next line.
						Log.e(TAG, e.toString());
					}
					OfflineActionLock = false;
				}
			});			
		}
	}
	
	/**
	 * The session key and the device id are kept; only the page chain starts over.
	 */
	public static void reset(){
		mLastTrackKey = "";
		mLastReferrer = "";
	}
	
	private static String generateUniqueString(){
		UUID uniqueKey = UUID.randomUUID();
		return uniqueKey.toString();
	}
	
	/**
	 * Tries Build.SERIAL first on API 9 and above, then ANDROID_ID if the serial is empty or
	 * "unknown". If it reaches the listed ANDROID_ID value or an empty id, it uses an id stored in
	 * CacheTable.
	 */
	@SuppressLint("NewApi")
	public static String getDeviceID()
	{
		if(mDeviceID == null)
		{
			if (Build.VERSION.SDK_INT >= 9) {
				mDeviceID = Build.SERIAL;
			}
			
			if(mDeviceID == null || mDeviceID.length() == 0 || mDeviceID.equals("unknown"))
			{
				mDeviceID = Settings.Secure.getString(ApplicationState.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);  
			}
			
			// no usable id: fall back to a stored (or newly generated) random id
			if(mDeviceID == null || mDeviceID.length() == 0 || mDeviceID.equals("9774d56d682e549c"))
			{
				// Reads a random id saved by an earlier run, so the same id is reused across
				// launches.
				ArrayList<CacheData> results = CacheTable.gets(new String[] {"id"}, "device_info");
				
				if(!results.isEmpty()){
					mDeviceID = results.get(0).value;
				}
				else{
					Random r = new Random();
					// The id is the current time in milliseconds plus a random offset below the
					// constant shown. It is saved so later launches read it back.
					mDeviceID = String.valueOf( System.currentTimeMillis() + (long) (r.nextFloat() * 1.000000003366E12));
					CacheTable.set(new CacheData("id" , mDeviceID , 0) , "device_info");
				}
			}
		}
		
		return mDeviceID;
	}
	
	/*** private methods **/
	
	private static void sendPageView(String source, String action, String symbols, boolean backButton){
		// Fills sectors, themes and authors with null, which sendPageView sends as "{}".
		sendPageView(source, action, symbols, null,null,null, backButton);
	}
	
	private static void sendPageView(String source, String action, String symbols, String sectors, String themes, String authors, boolean backButton){
		
		try {
			
			ArrayList<String> data = new ArrayList<String>();
			
			// unique key of this page view
			final String uuid = generateUniqueString();	
			
			// cut the # and ? (for second url_params)
			String[] complexAction = action.toLowerCase().split("[?#]");

			// check if it contains "/" in the end - and remove it if it does
			if(source.charAt(source.length() - 1) == '/'){
				// Only one trailing slash is removed. An empty source makes charAt throw, and the
				// catch at the end drops the page view.
				source = source.substring(0, source.length()-1);
			}
			
			// For example, source "article" with action "123" gives "/article/123".
			String url = "/" + source + "/" + complexAction[0];
			String urlParams = "";

			if (complexAction.length > 1 ){
				urlParams = "?" + complexAction[1];
			}
			
			// This is appended even when params exist, so "?src=x" becomes "?src=x?back_button".
			if(backButton)
				urlParams += "?back_button";
			
			String userEmail = "";
			if(User.getInstance().getUserEmail() == null)
				userEmail = "";
			else
				userEmail = User.getInstance().getUserEmail();
			
			String userId = "";
			if(User.getInstance().getUserId() == null)
				userId = "";
			else
				userId = User.getInstance().getUserId();
			
			//right now sending notifications only in the main dashboard
			boolean sendNotifications = false;
			// The notification symbols are filled only for these three sources; for any other
			// source the field is sent as "{}".
			if (PORTFOLIO_PRICES.equals(source) || NOTIFICATIONS_INBOX.equals(source) || source.equals("home_page"))
				sendNotifications = true;
			
			// The order of these adds fixes each field's position in the joined string, so a new
			// field must go in its intended slot.
			data.add(kMoneVersion); // version
			
			data.add(mType); // type
			
			data.add(uuid); // unqiue tracking key
			data.add(mLastTrackKey); // referring tracking key
			
			data.add(mLastReferrer); // referrer url !
			
			data.add(url); // url
			data.add(urlParams); // url params
			
			data.add(getDeviceID()); // device ID
			data.add(mSessionKey); // Session unique key
			
			data.add(userId); // user ID
			
			data.add(""); // rid
			data.add(userEmail); // email
			data.add(""); // rurl
			data.add(""); // shown
			
			data.add(""); //clicked
			data.add(""); //termid
			data.add(""); //actions
			data.add(sendNotifications? "{" + PortfoliosDataObject.getInstance().getNotificationsCommaDelimited() + "}" : "{}"); //symbols
			data.add("{}"); //orisymbol
			data.add("{}"); //gainers
			
			data.add("{}"); //losers
			data.add(symbols == null? "{}" : symbols);  //mcsymbol
			data.add(sectors == null? "{}" : sectors);  //sector
			data.add(themes == null? "{}" : themes);  //theme
			data.add(authors == null? "{}" : authors);  //author

			// The timestamp is in seconds, and each segment ends in ";", so the offline markers
			// below can be appended directly.
			String segments = "ts=" + (System.currentTimeMillis()/1000) + ";"; 
			segments += "device_token=" + GCMIntentService.regId()  + ";"; 
			segments += "portfolios="  + PortfoliosDataObject.getInstance().getPortfoliosCount() + ";";
			if(User.getInstance().isProUser()){
				segments += "sapu=212"  + ";";
			}
			segments += "idfa=" + getDeviceID() + ";";
			
			data.add(segments); // extra key=value segments
			// The chain is updated only after this view has recorded the previous key and URL, so
			// a view reports its predecessor, never itself.
			mLastTrackKey = uuid;
			mLastReferrer = url;
			
			/* ----------- Send to google analytics -----------*/
			
			Tracker tracker;
		    tracker = ApplicationState.getGaTracker();
		    // Build and send a screenview.	    
		    MapBuilder mapBuilder = MapBuilder.createAppView();
		    tracker.set("&an", ApplicationState.getAppContext().getString(R.string.app_name));
		    
		    // add page type
		    tracker.set("&cd", source.toLowerCase());  
		    // The URL params, including any "?back_button", go into the event label of this screen
		    // view.
		    tracker.set("&el", urlParams);
		    tracker.send(mapBuilder.build());
			
			Log.d("Google analytics - create page ", source.toLowerCase() + "   " + urlParams);
			
			if(mEnableMoneLogcat){
				Toast p = Toast.makeText(ApplicationState.getAppContext(), "create page : " + source.toLowerCase() + "   " + urlParams, Toast.LENGTH_SHORT);
				// Page toasts sit halfway down the screen with red text, while event toasts use
				// the full screen height as their offset and keep the default text color.
				p.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, (int) (GUI.getScreenHeight(ApplicationState.getAppContext()) / 2.0f));
				TextView v = (TextView) p.getView().findViewById(android.R.id.message);
			    v.setTextColor(Color.RED);
				p.show();
			}
			/* ------------------------------------------------*/
			
		    /*------ Continue to mone server --------*/
		    
			final String trackItem = StringUtils.join(data, ";;;");
			if (ConnectionChangeReceiver.isOnline()){
				
				RequestParams params = new RequestParams();
				params.put("mone", trackItem);
				
				// on failure the page view is stored for a later resend
				sendPageView(params, new Runnable(){
					@Override
					public void run() {
						TrackingOfflineData.save(true, trackItem + "offline=1;failed=1;");
					}
				});
			}
			else{
				// Offline page views are stored with "offline=1;" appended to the final segments
				// field. Failed posts also add "failed=1;".
				TrackingOfflineData.save(true, trackItem + "offline=1;");
			}
		}
		catch(Exception e){ e.printStackTrace(); }
	}
	
	/**
	 * Posts the joined page view as the "mone" parameter to base_url plus mone_uri. Headers are
	 * added to the shared client instance on every call. A null onError means a failure is
	 * ignored.
	 */
	private static void sendPageView(RequestParams params, final Runnable onError){
		
		try 
		{	
			String url = ApplicationState.getAppContext().getString(R.string.base_url) + ApplicationState.getAppContext().getString(R.string.mone_uri);
			
			SAHttpClient client = SAHttpClient.getInstance();
			client.addHeader("Accept", "application/x-www-form-urlencoded; charset=UTF-8");
			client.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			
			client.post(url, params, new JsonHttpResponseHandler(){

				@Override
				public void onFailure(Throwable e, String ressy) {
					super.onFailure(e, ressy);
					
					// Runs the caller's fallback, which here stores the item for sendOfflineData.
					if(onError != null) onError.run();
				}
			});
			
			Log.d(TAG, params.toString());					
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void sendEvent(RequestParams params, final Runnable onError){
		
		try 
		{	
			// Same as the page view post, but to mone_event_uri and without logging the
			// parameters.
			String url = ApplicationState.getAppContext().getString(R.string.base_url) + ApplicationState.getAppContext().getString(R.string.mone_event_uri);
			
			SAHttpClient client = SAHttpClient.getInstance();
			client.addHeader("Accept", "application/x-www-form-urlencoded; charset=UTF-8");
			client.addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			
			client.post(url, params, new JsonHttpResponseHandler(){

				@Override
				public void onFailure(Throwable e, String ressy) {
					super.onFailure(e, ressy);
					
					if(onError != null) onError.run();
				}
			});
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the event as JSON with "path" and "action" keys, which sendOfflineData reads back by
	 * those same names. If building the JSON fails, nothing is saved.
	 */
	private static void saveOfflineEvent(String source, String action){
		JSONObject json = new JSONObject();
		try {
			json.put("path",source);
			json.put("action",action);
			TrackingOfflineData.save(false, json.toString());
		} 
		catch (JSONException e) {
			Log.e(TAG, "Error creating offline tracking data object", e);
		}
	}
	
}
