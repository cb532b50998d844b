/*
 * Lets the user pick up to five distinct ticker symbols from a search view during setup, showing
 * each one as a numbered row. Picks are kept in slugs. Once five are chosen, the search is hidden
 * and the title area becomes the button that creates "Portfolio 1" on the server. On success every
 * slug is added to the new portfolio id and AppCoreActivity replaces the setup activity; on
 * failure the progress bar is hidden and the tap is armed again for a retry. onStart makes sure
 * the ticker list is loaded.
 */
package sa.quarevex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.alrevo.AppCoreActivity;
import sa.alrevo.SetupCoreActivity;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.IDataResponseEventListener;
import sa.obtedex.ISearchEventListener;
import sa.galralio.Symbol;
import sa.welrolor.TrackingManager;
import sa.ui.widget.SearchView;

public class CreatePortfolioFragment extends CoreFragment{

	private static final String TAG = CreatePortfolioFragment.class.getSimpleName();
	private LayoutInflater mInflater;
	private SearchView mSearchView;
	private LinearLayout mTopView;
	private LinearLayout mSymbolsLayout;
	private ProgressBar mProgressBar;
	private TextView mDiscription;
	private TextView mTitle;
	/**
	 * Chosen symbols in pick order, capped at five and free of duplicates.
	 */
	private ArrayList<String> slugs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.slugs = new ArrayList<>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View mRootView = inflater.inflate(R.layout.create_portfolio_layout, container, false);
		
		mSearchView = (SearchView) mRootView.findViewById(R.id.search_view);
		mSearchView.setHint(getString(R.string.search_hint));
		mSearchView.setEventSource( "roadblock/step_2" );
		mTitle = (TextView) mRootView.findViewById(R.id.setup_title_text);
		mDiscription = (TextView) mRootView.findViewById(R.id.create_textview);
		mTopView = (LinearLayout) mRootView.findViewById(R.id.setup_title_view);
		mSymbolsLayout = (LinearLayout)mRootView.findViewById(R.id.setup_symbols);
		mSearchView.setOnItemClickListener(new ISearchEventListener() {
			@Override
			public void onSelectedSlug(String slug) {

				// The search text is cleared for every selection, rejected duplicates included.
				mSearchView.getAutoCompleteTextView().setText("");
				
				if (slugs.contains(slug)) {
					Toast.makeText(mActivity,getString(R.string.slug_name_duplicate,slug), Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (slugs.size() < 5) {
										
					int symbolNumber = 0;
					LinearLayout ll = (LinearLayout)mInflater.inflate(R.layout.setup_symbol, null);
					TextView tv = (TextView)ll.findViewById(R.id.setup_symbol);
					tv.setText(slug.toUpperCase());
					
					// The count before adding picks the badge: the first symbol gets ic_round_1
					// and hides the description, and the fifth gets ic_round_5.
					switch ((int) slugs.size()) {
						case 0: 
							mDiscription.setVisibility(View.GONE);
							symbolNumber = R.drawable.ic_round_1; 
							break;
						case 1:
							symbolNumber = R.drawable.ic_round_2; 
							break;
						case 2:
							symbolNumber = R.drawable.ic_round_3; 
							break;
						case 3:
							symbolNumber = R.drawable.ic_round_4; 
							break;
						case 4:
							symbolNumber = R.drawable.ic_round_5; 
							break;
					}
					
					ImageView iv = (ImageView)ll.findViewById(R.id.setup_num);
					iv.setImageResource(symbolNumber);
					
					// Tablets append rows in pick order; other devices insert at index 0, so for
					// example the third pick shows above the first two.
					mSymbolsLayout.addView(ll,( ApplicationState.isTablet() ) ? slugs.size() : 0 );
					slugs.add(slug);
					TrackingManager.trackEvent( "roadblock/step_2", "added_symbol_" + slugs.size() );
					
					if (slugs.size() >= 5) {
						( (SetupCoreActivity) mActivity ).hideKeyboard( );
						mSearchView.setVisibility(View.GONE);
						mTitle.setText("Tap to continue");
						mTopView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The listener is removed before the request so repeated taps
								// cannot create several portfolios; onError puts the same listener
								// back.
								mTopView.setOnClickListener(null);
								final View.OnClickListener retryListener = this;
								mProgressBar.setVisibility(View.VISIBLE);
								PortfoliosDataObject.getInstance().createPortfolio( "Portfolio 1", new IDataResponseEventListener() {
									
									@Override
									public void onResponse( ArrayList<?> values ) {
										// The first element must be a JSONObject whose "id" parses
										// as a long, e.g. "42" gives pid 42; a null, empty,
										// id-less or unparsable reply goes to onError.
										if ( ( values == null ) || (values.size() == 0) ) {
											onError();
										}
										else {
											JSONObject json = (JSONObject)values.get(0);
											if ( !json.has("id") ) { onError(); return; }
											Long pid = 0L;
											try {
												pid = Long.parseLong( json.getString("id") );
											} catch ( NumberFormatException | JSONException e ) {
												onError();

												return;
											}
											
											// Each slug is added to the new portfolio in pick
											// order.
											for( String symbol: slugs) {
												PortfoliosDataObject.getInstance().addSlug(pid, new Symbol(symbol));
											}
											
											// A detached fragment cannot start the next activity,
											// so this case is handled like a failure and the tap
											// is armed again.
											if(mActivity == null) onError();
											else {
												startActivity(new Intent(mActivity, AppCoreActivity.class));
												mActivity.finish();
											}
										}
										
									}
									
									@Override
									public void onError( ) {
										mProgressBar.setVisibility( View.GONE );
										mTopView.setOnClickListener(retryListener);
									}
								});
							}
						});
					} else {
						// The keyboard stays up while fewer than five symbols are chosen.
						mSearchView.showKeyboard(getActivity());
					}
				}
			}
		});
		mInflater = inflater;
		mProgressBar = (ProgressBar) mRootView.findViewById(R.id.setup_progress_bar);
		return mRootView;
	}


	@Override
	public void onStart() {
		super.onStart();
		
		// Starts a ticker list update when none is loaded; the returned readiness flag is not used
		// here.
		ensureTickersLoaded();
		sendPageViewEvent( false );
	}


	@Override
	public void sendPageViewEvent( boolean goingBack ) {
		TrackingManager.trackPageView( "roadblock/step_2", null, goingBack );
	}

}
