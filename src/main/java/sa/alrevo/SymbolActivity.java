/*
 * Shows one stock symbol's screen: the slug comes either from a deep-link URL or from intent
 * extras, is put in the action bar, and is handed to a single SymbolFragment that this activity
 * adds under its class-name tag. The options menu offers refresh, which reaches that fragment
 * through the same tag, and an add action that appears only when the selected portfolio lacks the
 * slug. Adding goes through Symbol.addToPortfolio with a listener that shows toasts and triggers a
 * portfolio refresh. Back first takes the fragment out of its forced rotation before closing the
 * screen.
 */
package sa.alrevo;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.github.johnpersano.supertoasts.SuperToast;
import com.wellazo.webwrapper.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sa.zenvatro.PortfoliosDataObject;
import sa.zenvatro.SearchDataObject;
import sa.obtedex.ISymbolToPortfolioListener;
import sa.galralio.Portfolio;
import sa.galralio.PortfolioSummery;
import sa.galralio.Symbol;
import sa.galralio.User;
import sa.quarevex.SymbolFragment;
import sa.welrolor.TrackingManager;
import sa.ui.widget.GUI;

public class SymbolActivity extends CoreActivity {
	private static final String TAG = SymbolActivity.class.getSimpleName();
	/**
	 * Symbol slug shown by this screen; it stays empty if neither the deep link nor the extras
	 * supply one, and drawSymbol still runs with it.
	 */
	private String mSlug = "";
	/**
	 * Passed unchanged into the fragment's arguments under search_is_source.
	 */
	private String mSASource = "";
	/**
	 * Kept from onCreateOptionsMenu so hideAddAction can reach the add item later; null until the
	 * menu is first created.
	 */
	private Menu mMenu = null;
	private boolean isRunningByIntent;
	private Fragment symbolFrag;
	private Portfolio selectedPortfolio;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// processIntent runs first so a deep-link slug is known before the extras are looked at;
		// when it returns true the extras are ignored. For example, a URL containing symbol/AAPL
		// sets mSlug to AAPL.
		isRunningByIntent = processIntent(getIntent());
		setContentView(R.layout.symbol_layout);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Extras are read only for a normal launch; a missing key yields an empty string rather
		// than null.
		if (!isRunningByIntent && getIntent().getExtras() != null && !getIntent().getExtras().isEmpty()) {
			mSlug = (getIntent().hasExtra("selected_slug")) ? getIntent().getExtras().getString("selected_slug") : "";
			mSASource = (getIntent().hasExtra("search_is_source")) ? getIntent().getExtras().getString("search_is_source") : "";
		}
		
		drawSymbol(mSlug);		
		// onCreateOptionsMenu reads this after onCreate to decide whether to offer the add item.
		selectedPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(PortfoliosDataObject.getInstance().getSelectedPortfolioId());	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(TAG, "onCreateOptionsMenu()");
		mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		// Add is offered only when a portfolio is selected and does not already hold the slug;
		// refresh is always inflated.
		if(selectedPortfolio != null && !selectedPortfolio.hasSymbol(mSlug)){
			inflater.inflate(R.menu.add, menu);
		}
		inflater.inflate(R.menu.refresh, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case R.id.action_add:
			// Called with no view, so the success callback has nothing to hide.
			addToPortfolioAction(null);
			result = true;
			break;
		case R.id.action_refresh:
			// Looked up by the class-name tag that drawSymbol uses; the instanceof check skips the
			// refresh when no such fragment is attached.
			symbolFrag =getSupportFragmentManager().findFragmentByTag(SymbolFragment.class.getSimpleName().toString());
			if(symbolFrag instanceof SymbolFragment){
				((SymbolFragment) symbolFrag).refreshData();
			}
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * While the fragment is in forced rotation, back restores portrait and clears the flag instead
	 * of leaving; the next back press then closes the screen.
	 */
	@Override
	public void onBackPressed(){
		// check if the fragment is in forced orientation
		if(symbolFrag !=null && ((SymbolFragment)symbolFrag).isInForceRoatation()){
			((SymbolFragment)symbolFrag).removeAllViews();
			((SymbolFragment)symbolFrag).orientationPortrait();
			((SymbolFragment)symbolFrag).setAsInForceRoatation(false);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns true only when the intent has a URI scheme and its URL contains symbol/ followed by
	 * letters or dots, which becomes mSlug; for example .../symbol/brk.b?x=1 gives brk.b, because
	 * the match stops at the ?. A user who is neither synced nor has a portfolio is sent to setup,
	 * the activity is finished and false is returned.
	 */
	private boolean processIntent(Intent intent) {
		boolean result = false;
		
		if (!User.getInstance().isSyncUser() && !User.getInstance().hasPortfolio()){
			TrackingManager.trackEvent("process_intent", "error","user not logedin");
			closeAppCoreOpenSetup(LogType.UNREGISTER);
			finish();
		} else {
			String scheme = intent.getScheme();
			if (scheme != null) {
				String url = intent.getData().toString();
				Log.d(TAG, url);
				
				Pattern mcPattern = Pattern.compile("symbol/([a-zA-Z.]+)");
				Matcher mcMatcher = mcPattern.matcher(url);
				
				if (mcMatcher.find()) {
				    mSlug = mcMatcher.group(1);
					if (mSlug == null){
						result = false;
					}
					else{
						TrackingManager.trackEvent("global_event", "launched_from_browser");
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	public void hideAddAction(){
		if(mMenu !=null){
			// the add item is only inflated when the symbol is not yet in the portfolio
			MenuItem addItem = mMenu.findItem(R.id.action_add);
			if (addItem != null) {
				addItem.setVisible(false);
			}
		}
	}
	
	/**
	 * v is the view to hide after a successful add, or null when called from the menu.
	 */
	public void addToPortfolioAction(final View v) {
		new Symbol(mSlug).addToPortfolio(this, new ISymbolToPortfolioListener() {
			
			@Override
			public void startAddSymbol() {
				SuperToast.create(SymbolActivity.this, 
						SymbolActivity.this.getString(R.string.adding_stock, mSlug.toUpperCase()), 2000)
						.show();				
			}
			
			@Override
			public void finishedAddSymbol(Symbol symbol,PortfolioSummery portfolioSummery) {
				// A null symbol means no success toast, no refresh, and the view stays visible.
				if (symbol != null) {
					SuperToast.create(SymbolActivity.this, 
							SymbolActivity.this.getString(R.string.added_stock, symbol.getSlug().toUpperCase(), portfolioSummery.getName()), 2000)
							.show();					
					
					PortfoliosDataObject.getInstance().asyncServerRefresh();
					
					// runOnUiThread makes the visibility change happen on the main thread whatever
					// thread delivers this callback.
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							if (v != null) {
								v.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}, "symbol/price");
	}
	
	/**
	 * Title and subtitle come from mSlug, not from the parameter. If the FragmentManager already
	 * holds a SymbolFragment under the tag, as after a recreation, it is reused so a second copy
	 * isn't added.
	 */
	private void drawSymbol(String symbol) {
		setActionBarTitle(mSlug.toUpperCase());
		setActionBarSubtitle(SearchDataObject.getInstance().getCompany(mSlug));
		symbolFrag = getSupportFragmentManager().findFragmentByTag(SymbolFragment.class.getSimpleName());
		if (symbolFrag != null) {
			return;
		}
		Bundle extras = new Bundle();
		// Arguments reuse the intent extra keys for the slug and the source.
		extras.putString("selected_slug", mSlug);
		extras.putString("search_is_source", mSASource);
		symbolFrag = new SymbolFragment();
		symbolFrag.setArguments(extras);
		
		getSupportFragmentManager().beginTransaction()
		.add(R.id.symbol_container, symbolFrag,symbolFrag.getClass().getSimpleName().toString())
		.commit();
	}
	
	/**
	 * The query begins right after the chart_url string with no separator added, so that string
	 * must end where a parameter can follow. Symbol and scale go in as given without URL encoding,
	 * while the margin and font size are converted from dp and sp for this screen.
	 */
	public String getQuoteMediaChartUrl(String symbol, String scale, int width, int height) {
		return new StringBuilder(getString(R.string.chart_url))
				.append("webmasterId=500&symbol=").append(symbol)
				.append("&chscale=").append(scale)
				.append("&chdon=off&snap=true&chtype=AreaChart")
				.append("&chwid=").append(String.valueOf(width))
				.append("&chhig=").append(String.valueOf(height))
				.append("&chgrdon=false&chfill=e6f0f6&chfill2=e6f0f4&chmrg=").append(String.valueOf(GUI.dpToPx(this, 6)))
				.append("&chfrmon=false&chton=off").append("&chfnts=").append(String.valueOf(GUI.spToPx(this, 15)))
				.append("&chcon=off&chbdr=ffffff&&chxyc=000000&chfnt=Roboto&chbgch=ffffff&chpcon=off&chln=7fabc8%27+ord")
				.toString();
	}
}
