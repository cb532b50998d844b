/*
 * Base DialogFragment for the app's screens, holding the host activity captured in onAttach plus
 * optional action bar and content views that subclasses fill in. It owns at most one HTTP retrier
 * tied to visibility, stopping the old one whenever a new one is set and the current one in
 * onStop. It also offers shared helpers: error toasts that can log tracking events, on-demand
 * loading of the ticker list, keyboard control and a time-based refresh throttle. Subclasses must
 * implement sendPageViewEvent and may override the empty showProgressBar hook.
 */
package sa.quarevex;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import sa.zenvatro.SearchDataObject;
import sa.obtedex.IDataResponseEventListener;
import sa.welrolor.TickersUpdater;
import sa.welrolor.TrackingManager;
import sa.calnovan.SAHttpClient;
import sa.calnovan.TextUtils;

public abstract class CoreFragment extends DialogFragment {

	public static String TAG = CoreFragment.class.getSimpleName();
	
	/**
	 * Time in milliseconds to set between consecutive refresh calls
	 */
	protected static long REFRESH_INTERVAL = 30000;
	
	//default objects
	protected FragmentActivity mActivity;
	protected ViewGroup container;
	
	//action bar object
	protected FrameLayout actionBarView;
	/**
	 * Single retrier bound to visibility; it is replaced in setVisibleHTTPRetrier and stopped and
	 * cleared in onStop, so at most one runs per fragment.
	 */
	private SAHttpClient.HTTPRetrier mVisibleRetrier  = null;
	
	protected ViewGroup contentView;
	/**
	 * Time of the last accepted refresh, in whatever units the caller passes to
	 * isRefreshNotNeeded; -1 means none was accepted yet, which lets the first call through.
	 */
	protected long lastRefreshTime = -1;
	
	public CoreFragment() {
		super();
	}

	@Override
	public void onInflate( Activity activity, AttributeSet attrs, Bundle savedInstanceState )
	{
		// Any arguments are replaced with an empty bundle when the fragment is inflated from a
		// layout, so getArguments() is non-null and subclasses see isEmpty() and fall back to
		// defaults.
		Bundle args = new Bundle();
		setArguments( args );
		
		super.onInflate( activity, attrs, savedInstanceState );
	}
	
	
	/**
	 * <p>
	 * assigns the {@link FragmentActivity} object to the variable {@link #mActivity}
	 * </p>
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a FragmentActivity; any other Activity makes this cast throw
		// ClassCastException.
		mActivity = (FragmentActivity) activity;
	}
	
	/**
	 * @return the activity of this fragment
	 */
	public FragmentActivity getFragmentActivity() {
		return mActivity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping here ends retries once the fragment is no longer started, and clearing the
		// field keeps a later setVisibleHTTPRetrier from stopping it a second time.
		if ( mVisibleRetrier != null ) {
			mVisibleRetrier.stop( );
		}
		mVisibleRetrier = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void setMenuVisibility(boolean visible) {
		super.setMenuVisibility(visible);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * sets the given title to textview #title in action bar
	 * @param title : String
	 */
	@SuppressWarnings("ConstantConditions")
	public void setActionBarTitle(String title) {
		// The action bar and its title view may both be absent, so the title is set only when both
		// exist.
		if (actionBarView != null && (TextView)actionBarView.findViewById(R.id.title) != null) {
			((TextView)actionBarView.findViewById(R.id.title)).setText(title);
		}	
	}

	/**
	 * Sets the retrier bound to this fragment's visibility,
	 * stopping the previous one; it is stopped when the fragment stops
	 * @param retrier: HTTPRetrier
	 */
	public void setVisibleHTTPRetrier( final SAHttpClient.HTTPRetrier retrier ) {
		// The previous retrier is stopped before it is replaced, so two never run for one
		// fragment; passing null just stops the current one.
		if ( mVisibleRetrier != null ) {
			mVisibleRetrier.stop();
		}
		mVisibleRetrier = retrier;
	}
	
	/**
	 * return action bar view
	 * @return view
	 */
	public FrameLayout getActionBar() {
		return actionBarView;
	}
	
	/**
	 * remove action bar buttons
	 */
	public void removeAllActionBarActions() {
		// Requires an assigned action bar view; otherwise this throws NullPointerException.
		this.actionBarView.removeAllViews();
	}
	
	
	public ViewGroup getContent() {
		return this.contentView;
		
	}
	
	public void showErrorMsg( String msg, final String event_source, final String event_action, boolean includeMsg ) {
		// The toast shows for 2750 ms; tracking happens only when both event_source and
		// event_action are non-null, and includeMsg adds the text under the "msg" label.
		SuperActivityToast.create(mActivity, msg, 2750)
				.show();
		if( (event_source != null) && ( event_action != null) ) {
			if ( includeMsg ) {
				TrackingManager.trackEvent( event_source, event_action, "msg", msg);
			} else {
				TrackingManager.trackEvent( event_source, event_action);
			}
		}
		
	}

	protected void showServerErrorMsg( final String event_source ) {
		// The toast needs an attached activity, so it is skipped after detach, while the log line
		// is always written.
		if( mActivity != null) {
			showErrorMsg( mActivity.getString(R.string.server_error), event_source, "server_error", false);
		}
		Log.i(TAG, "showServerErrorMsg()");
		
	}
	
	protected boolean ensureTickersLoaded( ) {
		boolean result = true;
		// An empty ticker list starts an asynchronous update and returns false so callers know the
		// list is not ready; both callbacks hide progress, and a failure is reported under
		// "tickers_update".
		if( SearchDataObject.getInstance().getCount() == 0) {
			showProgressBar(true);
			SuperToast.create(mActivity, "Loading tickers list...", 4500)
					.show();
			TickersUpdater.update(mActivity, new IDataResponseEventListener() {
				
				@Override
				public void onResponse(ArrayList<?> values) {
					showProgressBar(false);
				}
				
				@Override
				public void onError() {
					showProgressBar(false);
					showServerErrorMsg( "tickers_update" );
				}
			} );
			result = false;
		}
		return result;
	}
	
	/**
	 * Empty hook that subclasses override to show or hide their own progress indicator.
	 */
	protected void showProgressBar( boolean shown ) {};
	
	public abstract void sendPageViewEvent( boolean goingBack );
	
	
	public void hideKeyboard() {
		TextUtils.hideKeyboard( (Activity) mActivity);
	}
	
	public void showKeyboard(View view) {
		TextUtils.showKeyboard( (Activity) mActivity, view);
	}

	protected boolean isRefreshNotNeeded( long currentTime ) {
		boolean result = false;
		// Example with the 30000 interval: lastRefreshTime 100000 and currentTime 120000 give
		// 90000 < 100000, so the refresh is skipped and the stored time stays; currentTime 140000
		// gives 110000, not below, so it returns false and records 140000.
		if( currentTime - REFRESH_INTERVAL < lastRefreshTime && lastRefreshTime > -1) {
			Log.i(TAG, "refreshData() - PortfolioTabletFragment - refresh Cancelled !!!");
			result = true;
		}
		else {
			lastRefreshTime = currentTime;
		}
		return result;
	}
	
}
