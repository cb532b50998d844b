package sa.galralio;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.zenvatro.ArticleDataObject;
import sa.zenvatro.CacheTable;
import sa.zenvatro.CommentDataObject;
import sa.zenvatro.McDataObject;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.CacheData;
import sa.obtedex.IDataResponseEventListener;
import sa.welrolor.ArticleManager;
import sa.welrolor.DashboardManager;
import sa.welrolor.MCManager;
import sa.welrolor.SymbolDataManager;
import sa.welrolor.TrackingManager;
import sa.calnovan.SAHttpClient;
import sa.calnovan.Settings;

/**
 * Process-wide holder of the signed-in user's state. It is stored as one JSON string in CacheTable
 * under key "info" and indicator "user", and every setter writes the whole object back.
 */
public class User {
    public static final int DEAFAULT_FONT_SIZE                     = 15;
    public static String APP_VER;
    public static String APP_NAME;
    private static User INSTANCE = null;
    private static String USER_ID_KEY                              = "userId";
    private static String USER_TOKEN_KEY                           = "userToken";
    private static String USER_CACHE_KEY                           = "info";
    private static String USER_EMAIL_KEY                           = "useremail";
    private static String USER_PRO_KEY                             = "userpro";
    private static String USER_FONT_SIZE                           = "fontSize";
    private static String USER_SOUND                               = "sound";
    private static String USER_GR_KEY                              = "grKey";
    private static String USER_VIBRATION                           = "vibration";
    private static String UNIQ_INDICATOR                           = "user";
    private static String AUTHOR_SLUG                              = "authorSlug";

    private String mUserID              = "";
    private boolean mIsPro              = false;
    private boolean mSynced             = false;
    private boolean mSound              = true;
    private boolean mVibration          = true;

    private String mUserRememberToken   = "";
    private String mEmail               = "";
    private String mAuthorSlug          = "";
    private int mFontSize               = DEAFAULT_FONT_SIZE;
    private String mGRKey                 = null;
  
    private User(Context context) {
        CacheData cacheData = CacheTable.get(context,USER_CACHE_KEY,UNIQ_INDICATOR);
        if(cacheData!=null && !cacheData.isEmpty()){
            try {
                JSONObject json = new JSONObject(cacheData.value);
                mUserID = json.getString(USER_ID_KEY);
                mIsPro = json.getBoolean(USER_PRO_KEY);
                mUserRememberToken = json.getString(USER_TOKEN_KEY);
                // getString, getBoolean, getInt and get throw when a key is absent. The catch then
                // logs, and every field after the failing one keeps its default.
                mFontSize = (json.get(USER_FONT_SIZE) != null) ? json.getInt(USER_FONT_SIZE) : DEAFAULT_FONT_SIZE;
                mEmail = json.getString(USER_EMAIL_KEY);
                // Sync state is not stored. It is rebuilt from the saved user id, so any non-empty
                // id loads as synced.
                mSynced = (mUserID.length() > 0);
                // A null fallback keeps "no gr key" as null. save() leaves the key out in that
                // case, so the null survives a reload.
                mGRKey = json.optString(USER_GR_KEY, null);
                mAuthorSlug = json.optString(AUTHOR_SLUG);
                mSound = json.optBoolean(USER_SOUND, true);
                mVibration = json.optBoolean(USER_VIBRATION, true);
            } catch (JSONException e) {
                Log.e(getClass().getName(), e.toString());
            }
        }
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it.
     */
    public static User getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new User(context);
        }

        return INSTANCE;
    }

    public static List<String> getInstalledDeviceApps(Context context){
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        List<String> installedApps = new ArrayList<String>();
        for (ApplicationInfo packageInfo : packages) {
           installedApps.add(packageInfo.packageName);
        }
        return installedApps;
    }

    public static User getInstance() {
        // If nothing has been created yet, CacheTable.get receives a null context.
        return getInstance(null);
    }
    
    public boolean isSyncUser() {
        return mSynced;
    }
    
    public boolean isProUser() {
        return mIsPro ;
    }
    
    
    public boolean hasPassword(){
    	// A user holding a gr key is treated as not yet having a password.
    	return mGRKey == null;
    }

    public boolean hasSound() {
        return mSound;
    }
    public void setSound(boolean sound){
        mSound = sound;
        save();
    }
    
    public void setAuthorSlug(String authorSlug) {
        mAuthorSlug = authorSlug;
        save();
    }

    public boolean hasVibration() {
        return mVibration;
    }

    public void setVibration(boolean vibration) {
       mVibration = vibration;
       save();
    }
    
    /**
     * The stored int is widened to float for callers.
     */
    public float getFontSize() {
    	return mFontSize ;
    }
    
    public void setFontSize(int fontSize) {
    	mFontSize = fontSize;
        save();
    }
    
    public void forgotPassword(Context context, String email, IDataResponseEventListener responseListener){
    	RequestParams params = new RequestParams();
    	params.put("email", email);
    	
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_forgot_password_uri);
        SAHttpClient client = SAHttpClient.getInstance();
        client.get(url, params,new UserJsonHttpResponseHandler(responseListener));
    }

    private void syncInternal(final Context context, String url, RequestParams params,
            IDataResponseEventListener responseListener){

        SAHttpClient client = SAHttpClient.getInstance();
        // The handler always returns null, so on success the listener gets onResponse(null). If
        // parsing fails, onFailure fires onError first and then onResponse(null) still follows.
        client.postWithRetry(url, params, true, new UserJsonHttpResponseHandler(responseListener){
            @Override
            protected ArrayList<?> processSuccessResponse(JSONObject response) {
                try {
                    handleSuccessSignin(context, response);
                } catch (JSONException e) {
                    onFailure(e);
                }
                return null;
            }
        });
    }
    
    public void sync(Context context, String email, String password, IDataResponseEventListener responseListener,
            boolean fromsignup, String authCodeGoogleSingIn){
    	
    	RequestParams params = new RequestParams();
    	params.put("email", email);
        if(authCodeGoogleSingIn!=null){
            params.put("gplus_code", authCodeGoogleSingIn);
        }
        
        // "device" is sent only when the base URL does not point at a "staging." host.
        if(!context.getResources().getString(R.string.base_url).contains("staging.")){
            params.put("device", "android");
        }
		if (fromsignup){
    	    // Only the signup path marks the account as approved.
    	    params.put("approved", "1");
    	}
    	params.put("password", password);
    	
    	// Local portfolios go up as a JSON string in the same request, and serverUpdate later
    	// applies the server's reply.
    	params.put("portfolios", PortfoliosDataObject.getInstance().getLocalPortfoliosJson().toString());
    	
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_sync_uri);
        syncInternal(context, url, params, responseListener);
    }
    
    public void sync(Context context, String syncKey, IDataResponseEventListener responseListener){
        RequestParams params = new RequestParams();
        params.put("key", syncKey);
        params.put("portfolios", PortfoliosDataObject.getInstance().getLocalPortfoliosJson().toString());
        
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_sync_uri);
        syncInternal(context, url, params, responseListener);
        
    }
    
    public void setPassword(final Context context, String password, IDataResponseEventListener responseListener){
    	RequestParams params = new RequestParams();
        params.put("user_id", mUserID);
        params.put("gr_key", mGRKey);
        params.put("password", password);
        
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_set_password);
        SAHttpClient client = SAHttpClient.getInstance();
        client.postWithRetry(url, params, true, new UserJsonHttpResponseHandler(responseListener){
            @Override
            protected ArrayList<?> processSuccessResponse(JSONObject response) {
            	try {
                	// Credentials are replaced and the local caches cleared before mSynced is set
                	// and save() runs. Portfolios are updated only after the new identity is
                	// persisted.
                	mUserRememberToken = response.getString("user_remember_token");
                    mUserID = Integer.toString(response.getInt("user_id"));
                    mEmail = response.getString("email");
                    // Setting a password always ends in a non-pro user with no gr key, so
                    // hasPassword() becomes true.
                    mIsPro = false;
                    mGRKey = null;
                    
                	DashboardManager dashboardManager = new DashboardManager(context, null);
                    dashboardManager.clearAll();
                    SymbolDataManager symbolDataManager = new SymbolDataManager(context, null, 0);
                    symbolDataManager.clearAll();
                    ArticleManager articleManager = new ArticleManager(context, null);
                    articleManager.clearAll();
                    MCManager mcManager = new MCManager(context, null);
                    mcManager.clearAll();
                    mSynced = true;
                    
                    save();
                    PortfoliosDataObject.getInstance().serverUpdate(response);
                    
            	} catch (JSONException e) {
            		onFailure(e);
            	}
            	return null;
            }
        });
    }
    
    public void sendSyncEmail(Context context, String email,boolean mClickResendCounter,IDataResponseEventListener responseListener){
        RequestParams params = new RequestParams();
        // The flag is inverted on the wire: true sends "0", false sends "1".
        params.put("counter", mClickResendCounter ? "0":"1");
        params.put("email", email);
        params.put("source", TrackingManager.getAppType());
        
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_send_sync_email);
        SAHttpClient client = SAHttpClient.getInstance();
        client.postWithRetry(url, params, true, new UserJsonHttpResponseHandler(responseListener));
    }
    
    public void signup(final Context context, String email, String password, 
    		boolean isFullSignup, final boolean isExistingSignin, IDataResponseEventListener responseListener){
        RequestParams params = new RequestParams();
        params.put("email", email);
        if(isFullSignup){
        	params.put("full_signup", "true");
        	params.put("password", password);
        }
        
        if(isExistingSignin){
        	params.put("if_existing_signin", "true");
        }
        
        params.put("mobile_sync", TrackingManager.getAppType());
        params.put("not_confirmed_email", "1");
        
        
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_signup_uri);
        SAHttpClient client = SAHttpClient.getInstance();
        client.postWithRetry(url, params, true, new UserJsonHttpResponseHandler(responseListener){
            @Override
            protected ArrayList<?> processSuccessResponse(JSONObject response) {
            	ArrayList<Object> objs = new ArrayList<Object>();
            	try {
            		// Only a new signup takes gr_key. JSONObject.NULL is checked so a JSON null is
            		// not stored as the text "null".
            		if(!isExistingSignin){
                        Object grKey = response.opt("gr_key");
                        mGRKey = (grKey == null || grKey == JSONObject.NULL) ? null : grKey.toString();
            		}
            		// In case of full signing set the user ID
            		if(response.has("user_id") && mGRKey != null){
            			mUserID = Integer.toString(response.getInt("user_id"));
            		}
            		
            		if(isExistingSignin){
            			// Now, process as if sync success
            			mUserID = Integer.toString(response.getInt("user_id"));
                        // The reply may carry the address as either "email" or "user_email".
                        mEmail = response.has("email") ? response.getString("email") : response.getString("user_email");
                        mUserRememberToken = response.getString("user_remember_token");
                        
                        mSynced = true;
                        
                        save();
                        PortfoliosDataObject.getInstance().serverUpdate(response);
            		}
				} catch (JSONException e) {
					onFailure(e);
				}
            	// The response is added even after a JSONException. The listener then gets onError
            	// followed by a one-element list.
            	objs.add(response);
                return objs;
            }
        });
    }
    
    public void checkDisplayingRateUsPopUp(Context context, String appName, IDataResponseEventListener responseListener){
        RequestParams params = new RequestParams();
        params.put("app", appName);
        
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_display_rate_us_popup);
        SAHttpClient client = SAHttpClient.getInstance();
        client.get(url, params, new UserJsonHttpResponseHandler(responseListener){
            @Override
            protected ArrayList<?> processSuccessResponse(JSONObject response) {
            	ArrayList<Object> objs = new ArrayList<Object>();
            	objs.add(response);
                return objs;
            }
        });
    }
    
    public void checkUpdateVersion(Context context, String clientVersion, IDataResponseEventListener responseListener){
        RequestParams params = new RequestParams();
        params.put("app", TrackingManager.getAppType());
        params.put("version", clientVersion);
        
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_check_update);
        SAHttpClient client = SAHttpClient.getInstance();
        client.postWithRetry(url, params, true, new UserJsonHttpResponseHandler(responseListener){
            @Override
            protected ArrayList<?> processSuccessResponse(JSONObject response) {
            	ArrayList<Object> objs = new ArrayList<Object>();
            	objs.add(response);
                return objs;
            }
        });
    }
    
    public void sendReportEmail(Context context, String email, String emailContent,IDataResponseEventListener responseListener){
        RequestParams params = new RequestParams();
        params.put("question[email]", email);
        params.put("question[content]", emailContent);
        params.put("question[type_of_question]", "Android App Support");
        
        String url = context.getString(R.string.base_url)+context.getString(R.string.api_report_problem);
        SAHttpClient client = SAHttpClient.getInstance();
        client.postWithRetry(url, params, true, new UserJsonHttpResponseHandler(responseListener));
    }
    
    /**
     * deletes data like user-id
     */
    public void logout(Context context){
        // The stored user entry is removed first. The new User(null) below then finds no cache and
        // starts from defaults.
        CacheTable.delete(UNIQ_INDICATOR);
        ArticleDataObject.clearAll(context);
        McDataObject.clearAll(context);
        CommentDataObject.clearAll(context);
        PortfoliosDataObject.getInstance().clear();
        
        new Settings().clearAll();
        
        // Replacing INSTANCE discards all in-memory credentials. Callers holding the old object
        // keep stale values.
        INSTANCE = new User(null);

    }

    public String getUserId(){
        // Id, token and email read as null until the user is synced, even when fields hold values.
        return (mSynced)? mUserID: null;
    }
    
    public boolean hasPortfolio(){
       long pid = PortfoliosDataObject.getInstance().getSelectedPortfolioId();
       // Needs a selected portfolio id above zero and at least one symbol. Symbols are counted at
       // index 0, not for the selected id.
       return (pid > 0 && PortfoliosDataObject.getInstance().getSymbolsCount(0) > 0); 
    }
    
    public String getUserToken(){
        return (mSynced)? mUserRememberToken : null;
    }

    public String getUserEmail(){
        return (mSynced)? mEmail : null;
    }

    public String getAuthorSlug() {
        return mAuthorSlug;
    }
    
    private boolean save(){
    		boolean saved = false;
        try{
            JSONObject json = new JSONObject();
            json.put(USER_ID_KEY, mUserID);
            json.put(USER_EMAIL_KEY, mEmail);
            json.put(USER_PRO_KEY, mIsPro);
            json.put(USER_TOKEN_KEY, mUserRememberToken);
            json.put(USER_FONT_SIZE, mFontSize);
            // Leaving out a null gr key keeps the constructor's optString fallback at null.
            if (mGRKey != null) {
                json.put(USER_GR_KEY, mGRKey);
            }
            json.put(USER_SOUND, mSound);
            json.put(USER_VIBRATION, mVibration);
            json.put(AUTHOR_SLUG, mAuthorSlug);

            ApplicationState.setCrashlyticsIdentifiers();

            String value = json.toString();
            CacheData cacheData = new CacheData(USER_CACHE_KEY,value,0);
            CacheTable.set(cacheData,UNIQ_INDICATOR);
            saved = true;
        }catch(JSONException e){
            Log.e(getClass().getName(),Thread.currentThread().getStackTrace()[2].getMethodName()+":"+e.toString());
        }
        return saved;
    }

	protected static class UserJsonHttpResponseHandler extends JsonHttpResponseHandler {
        public final IDataResponseEventListener listener;
		public UserJsonHttpResponseHandler(IDataResponseEventListener listener) {
            this.listener = listener;
		}
		
		/**
		 * The default returns null, so the listener receives onResponse(null) on success.
		 */
		protected ArrayList<?> processSuccessResponse(JSONObject response){
			return null;
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			// A body with an "errors" key, or a null body, is reported as a ServerErrorList, never
			// passed to processSuccessResponse.
			if(response!= null && !response.has("errors"))
                listener.onResponse(processSuccessResponse(response));
			else{
			    // Example: {"errors":"Bad email"} becomes a one-element list ["Bad email"]. A null
			    // body becomes ["Server Error"].
			    listener.onResponse(new ServerErrorList(response != null ? response.optString("errors", "Server Error") : "Server Error"));
			}
		}
		
		@Override
        public void onFailure(Throwable e, JSONArray errorResponse) {
            listener.onError();
        }
		
		@Override
		public void onFailure(Throwable e)  {
		    listener.onError();
		}
	}
	
    /**
     * Listeners tell a server error from a success result by this type, since both arrive through
     * onResponse.
     */
    public static class ServerErrorList extends ArrayList<String> {
        
        public ServerErrorList(String...errors) {
            super(errors.length);
            for (String er : errors) {
                add(er);
            }
        }
        
    }

	private void handleSuccessSignin(Context context, JSONObject response) throws JSONException {
        mUserID = Integer.toString(response.getInt("user_id"));
        mEmail = response.getString("user_email");
        mUserRememberToken = response.getString("user_remember_token");
        // Only a "pro" value of exactly 1 marks the user as pro.
        mIsPro = response.getInt("pro") == 1;
        Object grKey = response.opt("gr_key");
        mGRKey = (grKey == null || grKey == JSONObject.NULL) ? null : grKey.toString();
        mAuthorSlug = response.getString("username");

        // Cached data from the previous identity is cleared before the new one is saved.
        DashboardManager dashboardManager = new DashboardManager(context, null);
        dashboardManager.clearAll();
        SymbolDataManager symbolDataManager = new SymbolDataManager(context, null, 0);
        symbolDataManager.clearAll();
        ArticleManager articleManager = new ArticleManager(context, null);
        articleManager.clearAll();
        MCManager mcManager = new MCManager(context, null);
        mcManager.clearAll();
        
        // mSynced is set only if both the save and the portfolio update succeed. Because save()
        // has already stored the id, a later reload will still mark the user as synced.
        if (save()) {
            if (PortfoliosDataObject.getInstance().serverUpdate(response)) {
                mSynced = true;
            }
        }
        
    }
}
