/*
 * Shows a dimmed, translucent black overlay whose action bar holds a search view with suggestions
 * from a cursor adapter, and opens SymbolActivity for the suggestion the user picks.
 * onCreateOptionsMenu builds the search item through initSearchItem and expands it after a short
 * delay. Tapping the overlay or the query field losing focus collapses the search, finishes and
 * plays the exit transition. collapseViewSearch depends on mMenuActionBar and searchView, which
 * are set only once the options menu has been created.
 */
package sa.alrevo;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Locale;

import com.nineoldandroids.view.ViewHelper;
import com.wellazo.webwrapper.R;

import sa.ui.adapter.SearchCursorAdapter;

public class SearchActivity extends CoreActivity {

	public static String TAG = SearchActivity.class.getSimpleName();
	public static int GET_QUOTE = 1;
	private Menu mMenuActionBar;
    private MenuItem searchItem;
    private SearchView searchView;
	
	SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {

		// Returning true marks the submit as handled, so SearchView does not fire its own search
		// intent.
		@Override
		public boolean onQueryTextSubmit(String query) {
			return true;
		}

		// Returning false keeps the default reaction to typing, such as refreshing suggestions.
		@Override
		public boolean onQueryTextChange(String query) {
			return false;
		}
	};

	SearchView.OnSuggestionListener mOnSuggestionListener = new SearchView.OnSuggestionListener() {
		// Returning false leaves selection to the default handling; the selection is only logged.
		@Override
        public boolean onSuggestionSelect(int position) {
            Log.i(TAG, "onSuggestionSelect()"); //$NON-NLS-1$
            return false;
        }

        @Override
        public boolean onSuggestionClick(int position) {
            Log.i(TAG, "onSuggestionClick()"); //$NON-NLS-1$
            // The adapter item at the clicked position is read as a Cursor row;
            // getColumnIndexOrThrow throws if the row has no "slug" column.
            Cursor cursor = (Cursor) searchView.getSuggestionsAdapter().getItem(position);
            // Upper-casing with Locale.ROOT keeps the result independent of the device language,
            // so "abc" always becomes "ABC".
            String ticker = cursor.getString(cursor.getColumnIndexOrThrow("slug")).toUpperCase(Locale.ROOT);

            // Collapses the view and clears the query before finishing, so no text or expanded
            // view is left behind.
            collapseViewSearch();
            finish();

            Intent startSymbol = new Intent(SearchActivity.this, SymbolActivity.class);
            startSymbol.putExtra("selected_slug", ticker);
            // Marks the symbol screen as opened from the search box, unlike showSymbol, which
            // sends no such extra.
            startSymbol.putExtra("search_is_source", "sasource=search_box");
            startActivity(startSymbol);

            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The full-screen frame is the whole content; with 30% opacity it dims the screen, and a
        // tap on it dismisses the search.
        FrameLayout mDisableSearchScreen = new FrameLayout(this);
        mDisableSearchScreen.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.MATCH_PARENT));
        mDisableSearchScreen.setBackgroundColor(getResources().getColor(R.color.black));
        ViewHelper.setAlpha(mDisableSearchScreen, 0.3f);
        setContentView(mDisableSearchScreen);
        mDisableSearchScreen.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				collapseViewSearch();
        		finish();
        		showAnimationOnExit();
			}
		});
        // Runs the enter transition, which showAnimationOnExit mirrors when the screen closes.
        overridePendingTransition(R.anim.activity_enter_from_bottom, R.anim.activity_zoom_out);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// The item id is read but not used, so every menu action goes to the superclass.
    	item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Calling this before the options menu exists fails, because mMenuActionBar and searchView are
	 * still null.
	 */
	public void collapseViewSearch() {
        hideKeyboard();
        MenuItemCompat.collapseActionView(mMenuActionBar.findItem(R.id.action_search));
        searchView.setQuery("", false); //$NON-NLS-1$
    }
	
	@Override
	public void showAnimationOnExit() {
		overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_exit_from_bottom);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Keeps the newest menu instance so the delayed expansion and collapseViewSearch find the
		// current search item.
		mMenuActionBar = menu;
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu()"); //$NON-NLS-1$
        // Inflate the menu; this adds items to the action bar if it is present.
        initSearchItem(menu);
        // Expand the search view after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Runs 750 ms after the menu is built, on the thread that created the Handler, and
            	// opens the search view that initSearchItem left in icon mode.
            	MenuItemCompat.expandActionView(mMenuActionBar.findItem(R.id.action_search));
            }
        }, 750);
        return true;
    }

    private void initSearchItem(Menu menu) {
    	getMenuInflater().inflate(R.menu.search, menu);
        mMenuActionBar = menu;
        searchItem = menu.findItem(R.id.action_search);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The menu resource must declare the appcompat SearchView as this item's action view, or
        // the cast fails.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Suggestions and hints come from the searchable configuration registered for this
        // activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        searchView.setIconifiedByDefault(true); // true gives an icon for searching first
        searchView.setQueryRefinementEnabled(true);
        // View starts in icon mode.
        searchView.setIconified(true);
        SearchCursorAdapter mSearchAdapter = new SearchCursorAdapter(this, true);
        mSearchAdapter.setEventSource("stock_search");
        searchView.setSuggestionsAdapter(mSearchAdapter);
        searchView.setOnQueryTextListener(mOnQueryTextListener);
        searchView.setOnSuggestionListener(mOnSuggestionListener);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View view, boolean queryTextFocused) {
				Log.i(TAG, "onFocusChange"); //$NON-NLS-1$
				// Losing focus, for example when the user leaves the field, closes the whole
				// screen, not just the search view.
				if (!queryTextFocused) {
					Log.i(TAG, "onFocusChange - !queryTextFocused"); //$NON-NLS-1$
					collapseViewSearch();
	        		finish();
	        		showAnimationOnExit();
				}
			}
		});
        ((EditText) searchView.findViewById(R.id.search_src_text)).setTextColor(getResources().getColor(R.color.white));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.white));
    }

	@Override
	public void showSymbol(String slug) {
		Log.i(TAG, "AppCoreActivity - showSymbol()"); //$NON-NLS-1$
		
		Intent symbolIntent = new Intent(this, SymbolActivity.class);
		symbolIntent.putExtra("selected_slug", slug);
		startActivity(symbolIntent);
	}
}
