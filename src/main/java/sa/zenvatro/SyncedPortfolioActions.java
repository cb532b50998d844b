/*
 * Carries out portfolio changes both locally and, for sync users, on the server through an HTTP
 * action endpoint. Removing, renaming and adding or removing symbols send the request without
 * waiting and return the local result at once. Creating a portfolio instead waits for the server's
 * id, and only then creates the local row with that id and reports through the listener. For users
 * who are not sync users no request goes out, so createPortfolio neither creates anything nor
 * calls its listener.
 */
package sa.zenvatro;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.calnovan.SAHttpClient;

public class SyncedPortfolioActions extends DBConstanst implements IPortfolioActions{

	private static String TAG = SyncedPortfolioActions.class.getSimpleName();
	
	private static SyncedPortfolioActions INSTANCE = null;
	
	private SyncedPortfolioActions() {	}
	
	public static SyncedPortfolioActions getInstance() {
		if (INSTANCE == null)
			INSTANCE = new SyncedPortfolioActions();
		return INSTANCE;
	}
	
	/**
	 * Returns -1 at once because the id only arrives later, in the callback.
	 */
	@Override
	public long createPortfolio(final String title, final IDataResponseEventListener eventListener) {
		
		RequestParams params = new RequestParams();
		params.put("name", title);
		
		sendAction("create_portfolio", params, new IDataResponseEventListener() {
			
			@Override
			public void onResponse(ArrayList<?> values) {
				if (values!=null && values.size()!=0) {
					JSONObject json = (JSONObject)values.get(0);
					// A response without "id" reports onError here. The getString below then
					// throws a JSONException that is swallowed, so onResponse is not also called.
					if (!json.has("id")) eventListener.onError();
					try {
						// The id arrives as a string; a non-numeric value throws
						// NumberFormatException, which is swallowed, so the listener gets neither
						// callback.
						Long pid = Long.parseLong(json.getString("id"));
						// The local portfolio reuses the server's id, so later actions send the
						// same portfolio_id to both sides.
						LocalPortfolioActions.getInstance().createPortfolioWithId(title, pid);
						eventListener.onResponse(values);
					} catch (NumberFormatException e) {					
					} catch (JSONException e) {					
					}
				} else {
					eventListener.onError();
				}
			}

			@Override
			public void onError() {
				eventListener.onError();
			}
		});
				
		return -1;
		
	}

	/**
	 * The server request is not awaited and its outcome is ignored; the return value is the result
	 * of the local removal.
	 */
	@Override
	public boolean removePortfolio(long id) {
		RequestParams params = new RequestParams();
		params.put("symbol", "");
		params.put("portfolio_id", Long.toString(id));
		sendAction("remove_portfolio", params, null);
		
		return LocalPortfolioActions.getInstance().removePortfolio(id);
	}

	@Override
	public long addSlug(long portfolio_id, Symbol symbol) {
		RequestParams params = new RequestParams();
		params.put("symbol", symbol.getSlug());
		params.put("portfolio_id", Long.toString(portfolio_id));
		sendAction("add_symbol", params, null);
		
		return LocalPortfolioActions.getInstance().addSlug(portfolio_id, symbol);
		
	}

	@Override
	public boolean removeSymbol(long portfolio_id, Symbol symbol) {
		RequestParams params = new RequestParams();
		params.put("symbol", symbol.getSlug());
		params.put("portfolio_id", Long.toString(portfolio_id));
		sendAction("remove_symbol", params, null);
		
		return LocalPortfolioActions.getInstance().removeSymbol(portfolio_id, symbol);
	}
	
	/**
	 * The server receives the new name under the key "title".
	 */
	@Override
	public boolean renamePortfolio(long portfolio_id, String name) {
		RequestParams params = new RequestParams();
		
		params.put("title", name);
		params.put("portfolio_id", Long.toString(portfolio_id));
		sendAction("rename_portfolio", params, null);
		
		return LocalPortfolioActions.getInstance().renamePortfolio(portfolio_id, name);
	}
	
	/**
	 * Nothing is sent unless the user is a sync user, and then eventListener is never called.
	 * Every request carries the user id and token. A missing response or one holding "errors" is
	 * logged and reported through onError.
	 */
	private void sendAction(final String action, RequestParams params, final IDataResponseEventListener eventListener) {
		if (User.getInstance().isSyncUser()) {
			
			final String url = ApplicationState.getAppContext().getString(R.string.base_url) + "/iphone_data/" + action;
			
			// Adds to the caller's params object, so the id and token travel with each action's
			// own fields.
			params.put("user_id", User.getInstance().getUserId());
			params.put("user_remember_token", User.getInstance().getUserToken());
			
			SAHttpClient client = SAHttpClient.getInstance();
			client.getWithRetry(url, params, false, new JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(Throwable e, JSONArray errorResponse) {
					Log.e(TAG, "onFailure: action - " + action);
					if (eventListener!=null) eventListener.onError();
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					Log.e(TAG, "onFailure: action - " + action);
					if (eventListener!=null) eventListener.onError();
				}
				
				@Override
				public void onSuccess(JSONObject response) {
					
					// A success status whose body holds an "errors" key is still treated as a
					// failure.
					if (response==null || response.has("errors")) {
						try {
							Log.e(TAG, "onSuccess Error: action - " + action + " - " + (response==null ? "null" : response.getString("errors")));
						} catch (JSONException e) {							
						}
						if (eventListener!=null) eventListener.onError();
					} else if (eventListener!=null) {
						// Wrapped in a one-element list; createPortfolio reads the response back
						// from index 0.
						ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
						objs.add(response);
						eventListener.onResponse(objs);
					}
				}		
				
				// A failure with no parsed body is not logged; only the listener is told.
				@Override
				public void onFailure(final Throwable throwable) {
					if (eventListener!=null) eventListener.onError();
				}
			});
		}
	}

}
