/*
 * Shows the selected portfolio as one list: a tap-to-add row, the portfolio's symbols with live
 * prices, then paged content items, with an action bar container that swaps between normal, edit,
 * add-symbol search and create-portfolio layouts. mPortfolio is re-read from the
 * PortfoliosDataObject singleton's selected ID at most entry points, so that ID is the shared
 * source of truth. Content flows from refreshData or the scroll listener to Portfolio.getData,
 * then to onResponse, which sorts and trims the page and calls refillMixedList to rebuild the
 * adapter. Prices flow from paintPrices to mPricesListener, which fills mSymbolsPrices, and then
 * to updateSymbolsPrices. mEditMode, mContentList, mLastPublishOn and mPageIsLoading are shared by
 * these paths and decide when the list is rebuilt and when another page may be requested.
 */
package sa.quarevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import sa.ApplicationState;
import sa.alrevo.AppCoreActivity;
import sa.alrevo.SetupCoreActivity;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.ErrorMsg;
import sa.obtedex.IDataResponseEventListener;
import sa.obtedex.ISearchEventListener;
import sa.galralio.Content;
import sa.galralio.Feed;
import sa.galralio.ListBtn;
import sa.galralio.ListLoader;
import sa.galralio.Portfolio;
import sa.galralio.PortfolioSummery;
import sa.galralio.Symbol;
import sa.galralio.Symbol.StatusType;
import sa.galralio.User;
import sa.fragmentlisteners.INetworkIsBackListener;
import sa.welrolor.TrackingManager;
import sa.ui.adapter.PortfolioListAdapter;
import sa.ui.widget.ActionBar;
import sa.ui.widget.GUI;
import sa.ui.widget.SearchView;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.UIUtils;

public class PortfolioFragment extends CoreFragment implements IDataResponseEventListener , INetworkIsBackListener 
{
	public static String TAG = PortfolioFragment.class.getSimpleName();
	/**
	 * Number of content items requested per page; onResponse also keeps at most this many from
	 * each response.
	 */
	protected static final int PER_PAGE = 30;
	/**
	 * Scroll paging stops once the list holds this many rows or more.
	 */
	protected static final int LOAD_MORE_LIMIT = 300;
	
	//Main layout
	protected ListView listPortfolio;
	/**
	 * Set while the edit, add-symbol or tap-to-add flow is active. While it is true, onResponse
	 * does not rebuild the list and the scroll listener does not bring the headline back.
	 */
	private boolean mEditMode = false;
	private Spinner mPortfolioNameSpinner;
	/**
	 * Holds exactly one action bar layout at a time; every switch calls removeAllViews before
	 * addView. It is also added to the list as its header view.
	 */
	private FrameLayout mActionBarContainer;
	private ImageView mHeadlineLayout;
	
	private View mActionsNormalLayout;					//Menu: edit, search, refresh
	private View mActionsEditLayout;
	private View mCreatePortfolioLayout;
	
	private Animation mHeadlineMovement;
	private View mSearchLayout;
	private SearchView mSearchView;
	private EditText mPortfolioNameEdit;
	protected Portfolio mPortfolio;
	protected PortfolioListAdapter mAdapter;
	/**
	 * Price cache keyed by the lower-cased slug in element 0, with the last price in element 1 and
	 * the close price in element 2. Entries are only added or replaced, so old prices remain until
	 * a new response overwrites them.
	 */
	private HashMap<String, String[]> mSymbolsPrices = new HashMap<String, String[]>();
	private ArrayAdapter<CharSequence> dataAdapter;
	private ArrayList<PortfolioSummery> portfolios;
	/**
	 * Index of the current portfolio in portfolios. DrawPortfolioNameSpinner sets it by name
	 * match, and it is decremented after a removal.
	 */
	private int mSpinnerPosition;
	/**
	 * Portfolio names plus one trailing add entry, so its length is always portfolios.size() + 1.
	 */
	private CharSequence[] titles;
	
	//Whether the symbol is added through the plus button
	private boolean mAddedByPlus = true;
	
	/**
	 * Content accumulated across pages. A refreshData call that fetches clears it, and
	 * refillMixedList clears it for an empty portfolio.
	 */
	protected ArrayList<Content> mContentList = new ArrayList<Content>();
	
	//Pagination
	private long mLastPublishOn = 0;
	/**
	 * Starts true so no page request can fire before refillMixedList has shown a first page with a
	 * non-zero cursor and cleared it.
	 */
	private boolean mPageIsLoading = true;
	private boolean mIsBack = false;
	boolean mMixedEventSent = false;
	
	/**
	 * Records whether mPaginationLoader is currently in the adapter, so addLoader never adds it
	 * twice and removeLoader never removes a row that is absent.
	 */
	private boolean loaderAdded = false;
	protected ListLoader mPaginationLoader = new ListLoader();
	
	/**
	 * First visible list position saved in onPause; -1 means there is nothing to restore.
	 */
	protected int mListSavedPosition = -1;
	protected int mListSavedY = 0;
	
	/**
	 * Name of a portfolio just created through showCreatePortfolio. Adding its first symbol or
	 * cancelling the search selects it by name, after which it is reset to "".
	 */
	private String createdPortfolioName; 
	
	//
	// PortfolioFragment - NewInstance
	//
	public static PortfolioFragment newInstance(long portfolioID) 
	{    
        // Stores the given ID in the arguments under "portfolio_id".
        PortfolioFragment portfolioFragment = new PortfolioFragment();                
        Bundle args = new Bundle();
        args.putLong("portfolio_id", portfolioID);
        portfolioFragment.setArguments(args);
        return portfolioFragment;
    }
	
	
	@Override
	public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) 
	{		
		// Gives a layout-inflated fragment an empty argument bundle before the superclass
		// inflation runs.
		Bundle args = new Bundle();
		setArguments(args);
		
		super.onInflate(activity, attrs, savedInstanceState);		
	}


	@Override
    public void onAttach(Activity activity) 
	{
         super.onAttach(activity);
    }
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		 Log.d("PortfolioFragment", "onCreate invoked");
		 super.onCreate(savedInstanceState);
		 
		 // Resolves the portfolio from the selected ID and starts a background server refresh.
		 // When nothing is found, openSelectedPortfolio either refreshes or, for a selected ID
		 // that is not positive, launches setup and finishes the host activity.
		 mPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(PortfoliosDataObject.getInstance().getSelectedPortfolioId()); 
		 
		 PortfoliosDataObject.getInstance().asyncServerRefresh();
		 
		 if(mPortfolio == null)
		 {
			 openSelectedPortfolio();
		 }
		 
		 // When this instance already holds content, onResume re-runs refresh, position restore
		 // and the price request; otherwise only the selected portfolio is re-resolved.
		 if(mContentList.size()  > 0)
		 {
			 onResume(); 
		 }
		 else
		 {
			 setSelectedPortfolio();
		 }
		 
		
    }

	
	protected void setSelectedPortfolio() 
	{
		// Re-reads the portfolio for the selected ID and writes its ID back. mPortfolio becomes
		// null if no portfolio matches that ID.
		mPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(PortfoliosDataObject.getInstance()
				.getSelectedPortfolioId());
		
		if(mPortfolio != null) {
			PortfoliosDataObject.getInstance().setSelectedPortfolioId(mPortfolio.getID());
		}
	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
    {   	
		Log.d("PortfolioFragment", "onCreateView invoked");
		
		LinearLayout mRootView = (LinearLayout)inflater.inflate(R.layout.portfolio_layout, parent, false);
		
		// The adapter is created here so setHeader can attach it once the header is in place.
		mAdapter = new PortfolioListAdapter(mActivity);
		listPortfolio = (ListView)mRootView.findViewById(R.id.uitable_listview);
		
		//actionBar (1/2)		
		mActionBarContainer = new FrameLayout(mActivity);
		//actionBar normal state (2/2)
		mActionsNormalLayout = inflater.inflate(R.layout.portfolio_actionbar_normal, null);
		mActionBarContainer.addView(mActionsNormalLayout);
		// Falls back to the portfolio with ID 0 so a header and adapter can be set up even when
		// the selected ID resolves to nothing.
		if(mPortfolio == null)
		{
			mPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(0);
		}
	
		if(mPortfolio != null)
		{
			// Hands the root layout and the bar container to inherited fields.
			container = mRootView;
			actionBarView = mActionBarContainer;			
			// With no name, the header is added but the adapter stays detached from the list.
			if(mPortfolio.getName()==null)
				setHeader(mActionBarContainer,false);
			else
			{
				setActionBarTitle(mPortfolio.getName());
				setHeader(mActionBarContainer,true);
			}
		}
		
		//actionBar edit state
		mActionsEditLayout = inflater.inflate(R.layout.portfolio_actionbar_edit, null);
		
		mHeadlineLayout = (ImageView)mRootView.findViewById(R.id.headlineLayout);
		mHeadlineLayout.setOnClickListener(mHeadLineOnClickListener);
		mHeadlineLayout.setVisibility(View.INVISIBLE);
		
		//Loading portfolio
		mPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID( PortfoliosDataObject.getInstance().getSelectedPortfolioId() );
		
		if(mPortfolio != null) {
			 PortfoliosDataObject.getInstance().setSelectedPortfolioId(mPortfolio.getID());
		}
		
		//Portfolio Name Spinner
		DrawPortfolioNameSpinner();
		
		mHeadlineMovement = AnimationUtils.loadAnimation(mActivity, R.anim.headline_image_animation);
				
		//add search
		mSearchLayout = inflater.inflate(R.layout.actionbar_search, null);
		mSearchView = (SearchView)mSearchLayout.findViewById(R.id.portfolioAddSymbol);
		
		// The search view adds a picked symbol through mOnSlugSelected, and its X button cancels
		// through mFinishAddAction.
		mSearchView.setAutoCompleteTextViewStyle(R.style.search_view);
		mSearchView.setEventSource("portfolio/prices");	
		mSearchView.setOnItemClickListener(mOnSlugSelected);
		mSearchView.setXBtnOnClick(mFinishAddAction);
		
		//create Portfolio
		mCreatePortfolioLayout = inflater.inflate(R.layout.portfolio_actionbar_create, parent, false);
			
		// PORTFOLIO
		mActionsNormalLayout.findViewById(R.id.portfolioActionRefresh).setOnClickListener(mRefreshAction);
		mActionsNormalLayout.findViewById(R.id.portfolioActionSearchStock).setOnClickListener(mSearchAction);
		mActionsNormalLayout.findViewById(R.id.portfolioActionEditStock).setOnClickListener(mEditAction);		
		//open menu button
		if (!ApplicationState.isDeviceHasPermanentMenuKey())
		{
			// The on-screen menu button appears only on devices without a permanent menu key.
			mActionsNormalLayout.findViewById(R.id.openMenuApp).setVisibility(View.VISIBLE);
			mActionsNormalLayout.findViewById(R.id.openMenuApp).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					((AppCoreActivity)mActivity).openMenu();
				}
			});
		}
		
		//finish create portfolio
		mCreatePortfolioLayout.findViewById(R.id.portfolioActionFinishEdit).setOnClickListener(mFinishCreateAction);
		//finish edit
		mActionsEditLayout.findViewById(R.id.portfolioActionFinishEdit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				portfolioNameSave();
				// On a duplicate name the edit bar stays attached, so editing continues.
				if(mActionsEditLayout.getParent() != null)
					return;
				// Runs only after a successful save, so the spinner lists the new name.
				DrawPortfolioNameSpinner();
				mEditMode = false;
			}
		});

		mPortfolioNameEdit = (EditText)mActionsEditLayout.findViewById(R.id.portfolioNameEdit);
		mPortfolioNameEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean consumed = false;
				// The keyboard Done key saves the name the same way but does not redraw the
				// spinner.
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					portfolioNameSave();				
					consumed = true;
				}
				return consumed;
			}
		});
			
		// ************* MIXED *************		
		refreshData(false);
		paintPrices();

		checkEmptyPortfolio();
				
		// getView() is still null while onCreateView runs, so here only the superclass hint is
		// set; the refresh and tracking branch runs on later calls.
		setUserVisibleHint(true);
 
        return mRootView;
    }
	
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
		// Attaches the scroll listener that drives paging, headline visibility and scroll
		// tracking.
		setContentListListener();		
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState); 
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		super.setUserVisibleHint(isVisibleToUser);
		// The branch runs only when a view exists and the fragment becomes visible: it re-resolves
		// the portfolio, starts a server refresh and sends a page view. The tab event is skipped
		// on the first such call.
		if(getView() != null && isVisibleToUser)
		{
			mPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(PortfoliosDataObject.getInstance().getSelectedPortfolioId());
			PortfoliosDataObject.getInstance().asyncServerRefresh();
			
			if(mPortfolio != null) 
			{
				mIsBack = false;
				sendPageViewEvent(false);
			}
			
			//Don't send track first time.
			if(!isFirstTimeRunning)
			{					
				TrackingManager.trackEvent("actionbar_tabs", "portfolio");
			}
		
			isFirstTimeRunning = false;		
		}
	}
	
	
	/**
	 * Cleared by the first visible call that has a view.
	 */
	boolean isFirstTimeRunning = true;

	
	@Override
	public void sendPageViewEvent(boolean isBack)
	{
		mIsBack = isBack;
		// Requires mPortfolio to be non-null, because its ID is the page view label.
		TrackingManager.trackPageView("portfolio/prices", String.valueOf(mPortfolio.getID()), isBack);		
	}
	

	@Override
	public void onViewStateRestored (Bundle savedInstanceState)
	{
		Log.i(TAG, "onViewStateRestored() - PorfolioFragment");
		super.onViewStateRestored(savedInstanceState);	
	}
	
	//Shows the add-symbol view when the portfolio is empty
	public boolean checkEmptyPortfolio() 
	{
		boolean result = true;
		
		if(mPortfolio != null && mPortfolio.isEmpty())
		{
			Toast t = Toast.makeText(mActivity, getString(R.string.pr_empty, mPortfolio.getName()), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)GUI.getScreenHeight(mActivity)/4);
			t.show();
			
			showAddSymbol();	
		}
		else
		{
			result = false;
		}
		
		return result;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		Log.i(TAG, "onResume() - PorfolioFragment");
		// Content refresh, server refresh, scroll restore and then the price request; restore runs
		// after the refresh call so the saved offset is applied to the list as it now stands.
		refreshData(false);
		PortfoliosDataObject.getInstance().asyncServerRefresh();
		restorePosition();
		paintPrices();
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Keeps the scroll position so the next onResume can return to it.
		savePosition();
	}

	
	protected void portfolioNameSave()
	{
		// The name is trimmed, so " Growth " is saved as "Growth". An empty or unchanged name
		// skips renaming and goes straight to finishing the edit.
		String pName = mPortfolioNameEdit.getText().toString().trim();
		if(pName.length() > 0 && !pName.equals(mPortfolio.getName()))
		{
			long id = PortfoliosDataObject.getInstance().findPortfolioByName(pName);
			// A lookup result of 0 is treated as no portfolio with that name, and a match on this
			// portfolio's own ID is also allowed.
			if(id == 0 || id == mPortfolio.getID())
			{
				mPortfolio.rename(pName);
				setActionBarTitle(mPortfolio.getName());
				TrackingManager.trackEvent("portfolio/prices", "portfolio_renamed");
			}
			else
			{
				Toast.makeText(mActivity, getString(R.string.pr_name_duplicate, pName), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// mFinishEditAction does nothing unless mEditMode is true.
		mFinishEditAction.performAction(null);
	}
	
	
	protected void refillMixedList()
	{
		// Rebuilds the adapter from scratch: the tap-to-add row first, then the symbols, then
		// content followed by a loader, an empty message or a lone loader.
		clearSymbols();
		clearContent();
		
		
		if(mPortfolio.isEmpty())
			mContentList.clear();
		
		// This row fires mAddAction with a null view, which counts as a tap-to-add for tracking.
		ListBtn item = new ListBtn("Tap to add symbol")
		{
			@Override
			public void onClick(View view)
			{
				mAddAction.performAction(null);
			}
		};
		mAdapter.add(item);
		item.setButtonAlignment(ListBtn.Alignment.CENTER);
		
		ArrayList<Symbol> symbols = mPortfolio.getSymbols();
		// Symbols are switched back to Readable here because edit mode makes them Erasable.
		changeSymbolsStatus(StatusType.Readable);
		addSymbols(symbols);
		
		if(mContentList.size() > 0)
		{
			addContent(mContentList);
			// A loader row and scroll paging are enabled only when the last page had items, shown
			// by a non-zero cursor.
			if(mLastPublishOn > 0)
			{			
				Log.d(TAG, "[refillMixedList] addLoader1");
				addLoader();
				mPageIsLoading = false;
			}
		}
		else
		{
			// The empty-content message is added only when the adapter holds exactly the symbol
			// count plus 2 rows; in every other case a loader row shows that content is still
			// pending.
			if(mAdapter.getCount() == mPortfolio.getSymbolsCount() + 2)
			{
				mAdapter.add(new ErrorMsg(getString(R.string.pr_empty, mPortfolio.getName())));
			}
			else
			{
				Log.d(TAG, "[refillMixedList] addLoader2");
				addLoader();
			}			
		}
		
		setContentListListener();	
		// A null view makes the scroll listener reset its tracking counters before its idle check.
		mMixedScrollListener.onScrollStateChanged(null, 0);
		showProgressBar(false);
	}
	
	
	//Activating the Edit Mode on Symbols and Portfolio list
	protected void changePortfolioToEditMode()
	{
		// Edit mode shows only erasable symbols and a remove button; the tap row and content rows
		// are not re-added.
		mActionBarContainer.removeAllViews();
		mActionBarContainer.addView(mActionsEditLayout);
		mPortfolioNameEdit.setText(mPortfolio.getName());
		clearSymbols();
		changeSymbolsStatus(StatusType.Erasable);
		addSymbols(mPortfolio.getSymbols());

		ListBtn removePortfolioBtn = new ListBtn("Remove portfolio")
		{
			@Override
			public void onClick(View view)
			{
				new AlertDialog.Builder(mActivity)
					.setMessage(getString(R.string.pr_confirm_delete, mPortfolio.getName()))
					.setPositiveButton("Yes", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// After removal, the normal bar returns and the selected portfolio is
							// re-resolved. openSelectedPortfolio returns false and launches setup
							// when no positive selected ID remains.
							PortfoliosDataObject.getInstance().removePortfolio(mPortfolio.getID());							
							TrackingManager.trackEvent("portfolio/prices", "portfolio_removed");
							
							mActionBarContainer.removeAllViews();
							mActionBarContainer.addView(mActionsNormalLayout);
							setSelectedPortfolio();
							
							if(openSelectedPortfolio())
							{
								setActionBarTitle(mPortfolio.getName());
								updateSymbolsPrices();
								refillMixedList();
								paintPrices();
								// Keeps the stored index in range after the list shrinks by one,
								// for example 2 becomes 1 when one of three portfolios is removed;
								// a name match in the redraw can still override it.
								if(mSpinnerPosition > 0)
								{
									mSpinnerPosition--;
								}
								DrawPortfolioNameSpinner();
							}
						}
					})
					.setNegativeButton("No", null).show();
				
				// Tracked when the remove button is pressed, before the dialog is answered.
				TrackingManager.trackEvent("portfolio/prices", "remove_portfolio_clicked");
			}
		};
		
		mAdapter.add(removePortfolioBtn);
		// Edit mode stops onResponse from rebuilding the list over these edit rows.
		mEditMode = true;
		removePortfolioBtn.setButtonAlignment(ListBtn.Alignment.CENTER);
		TrackingManager.trackEvent("portfolio/prices", "clicked_edit_button");
		
		mHeadlineLayout.setVisibility(View.GONE);
	}
	
	
	/** Data download is complete, update the list */
	@Override
	public void onResponse(ArrayList<?> values)	
	{
		Log.d(TAG, "[onResponse] removeLoader");
		// The loader row is removed first, whether or not the response holds content.
		removeLoader();
		
		ArrayList<Content> list = new ArrayList<Content>();

		// Merges articles and mcs from every Feed value and ignores other value types.
		for (Object feed : values)
		{
			if(feed instanceof Feed)
			{
				list.addAll(((Feed)feed).articles);
				list.addAll(((Feed)feed).mcs);
			}
		} 
	    Collections.sort(list);
	    
	    // Sorts by Content's natural order and keeps the first PER_PAGE items: two feeds with 20
	    // articles and 15 mcs give 35 items, of which 30 are kept. The cursor becomes the
	    // publishOn of the last kept item, or 0 when the response had nothing.
	    mContentList.addAll(list.subList(0, Math.min(PER_PAGE, list.size())));
	    mLastPublishOn = (list.size() > 0? mContentList.get(mContentList.size()-1).publishOn : 0);
	    
	    // isAdded guards getString, which needs an attached fragment.
	    if(isAdded() && mAdapter.getCount() == mPortfolio.getSymbolsCount() + 2)
    	{
    		mAdapter.add(new ErrorMsg(getString(R.string.no_content_items)));
    	}
	    
	    if(!mEditMode)
	    {
	    	refillMixedList();
	    }
	}

	
	@Override
	public void onError()
	{
		// Leaves mPageIsLoading as it is, so a failed page is not requested again by scrolling.
		showProgressBar(false);
		showServerErrorMsg("portfolio/prices");
		
		Log.d(TAG, "[onError] removeLoader");
		removeLoader();
	}
	
	
	public void refreshData(boolean forceServerRefresh)
	{
		Log.i(TAG, "PortFolioFragment - refreshData()");
		long currentTime = System.currentTimeMillis();
		// Fetches when a refresh is due by the inherited isRefreshNotNeeded check or is forced,
		// and only for a non-null, non-empty portfolio. Content is cleared and the first page is
		// requested with cursor 0; results arrive in onResponse or onError.
		if((!isRefreshNotNeeded(currentTime) || forceServerRefresh)
				&& mPortfolio != null && !mPortfolio.isEmpty() )
        {    
			mContentList.clear();
			showProgressBar(true);
			mPortfolio.getData(mActivity, this, forceServerRefresh, PER_PAGE, 0);
        }
		
	}
	
	
	/**
	 * Each value is cast to String[], and only 3-element arrays are cached. Keys are lower-cased
	 * with Locale.ROOT so they do not vary with the device language. Cached prices are applied to
	 * the symbols afterwards.
	 */
	private IDataResponseEventListener mPricesListener = new IDataResponseEventListener() 
	{		
		@Override
		public void onResponse(ArrayList<?> values) 
		{
			for (Object val : values)
			{
				val = (String[])val;

				String[] data = (String[])val;
				//dropped symbols already filtered out
				if (data.length == 3)
					mSymbolsPrices.put(data[0].toLowerCase(Locale.ROOT), data);
			}
			
			updateSymbolsPrices();
		}
		
		
		// Only shows a message; prices cached earlier remain in mSymbolsPrices.
		public void onError()
		{
			showServerErrorMsg("portfolio/prices");
		}
	};

	
	protected void paintPrices()
	{
		if(mPortfolio != null)
			mPortfolio.getPrices(mActivity, mPricesListener);
	}
	
	
	protected void showAddSymbol()
	{
		// Empties the adapter, hides the headline and enters edit mode. The keyboard opens only
		// when the inherited ensureTickersLoaded returns true.
		mActionBarContainer.removeAllViews();
		mActionBarContainer.addView(mSearchLayout);
		clearSymbols();
		
		mHeadlineLayout.setVisibility(View.GONE);
		mEditMode = true;		
		
		if(ensureTickersLoaded())
		{
			showKeyboard(mSearchView);
		}	
	}
	
	
	public void hideAddSymbol()
	{	
		hideKeyboard();
	
		// Clears the search text and restores the normal bar, but does not rebuild the list;
		// callers follow up with refillMixedList when needed.
		mSearchView.getAutoCompleteTextView().setText(null);

		mActionBarContainer.removeAllViews();
		mActionBarContainer.addView(mActionsNormalLayout);
		
		setActionBarTitle(mPortfolio.getName());
		mEditMode = false;
		
		mHeadlineLayout.setVisibility(View.VISIBLE);	
	}
	
	
	private void showCreatePortfolio()
	{	
		// Empties the list and shows the create layout with an empty name field.
		clearSymbols();
		mActionBarContainer.removeAllViews();
		mActionBarContainer.addView(mCreatePortfolioLayout);
		
		final TextView name = (TextView)mCreatePortfolioLayout.findViewById(R.id.portfolioNameEdit);
		name.setText("");
		
		final OnClickListener saver = new OnClickListener() 
		{
			
			
			@Override
			public void onClick(View view)
			{
				hideKeyboard();
				final String pName = name.getText().toString().trim();
				// An empty name closes the flow through mFinishCreateAction with a null view. A
				// name already in use only shows a toast, and any other name starts an
				// asynchronous create.
				if(pName.length() > 0)
				{
					if(PortfoliosDataObject.getInstance().findPortfolioByName(pName) == 0)
					{
						PortfoliosDataObject.getInstance().createPortfolio(pName, new IDataResponseEventListener()
						{
							@Override
							public void onResponse(ArrayList<?> values)
							{
								TrackingManager.trackEvent("portfolio/prices", "create_button_clicked");
								DrawPortfolioNameSpinner();
								setSelectedPortfolio();
								showAddSymbol();
								// Remembered so that adding the first symbol, or cancelling the
								// search, can select the new portfolio by name.
								createdPortfolioName = pName;
							}
							
							@Override
							public void onError()
							{
								TrackingManager.trackEvent("portfolio/prices", "error_creating_portfolio");
								Toast.makeText(mActivity, R.string.pr_error_creating, Toast.LENGTH_SHORT).show();
							}
						});						
					}
					else
					{
						Toast.makeText(mActivity, getString(R.string.pr_name_duplicate, pName), Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					mFinishCreateAction.performAction(null);
				}		
			}
		};	
		
		name.setOnEditorActionListener(new OnEditorActionListener() 
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean consumed = false;
				if(actionId == EditorInfo.IME_ACTION_DONE)
				{
					saver.onClick(v);
					consumed = true;
				}
				return consumed;
			}
		});
		
		// Replaces the mFinishCreateAction listener set in onCreateView.
		mCreatePortfolioLayout.findViewById(R.id.portfolioActionFinishEdit).setOnClickListener(saver);

		//Show the keyboard now and once more after a short delay
		showKeyboard(name);
		name.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The second attempt runs 500 ms later.
				showKeyboard(name);				
			}
		}, 500);
		
		TrackingManager.trackEvent("portfolio/prices", "add_button_clicked");	
	}
	

	private int findPortfolioIndexByName(String pName)
	{
		Log.i(TAG, "PortfolioFragment - findPortfolioIndexByName()");
		Log.i(TAG, "PortfolioFragment - findPortfolioIndexByName() - Portfolio name = " + pName);
				
		// Linear search for the first exact name match in portfolios. It returns -1 when there is
		// no match or the name is null or "", and showSelectedPortfolio ignores -1.
		int index = -1;
		
		for(int i = 0 ; i < portfolios.size(); i++)
		{
			if(portfolios.get(i).getName().equals(pName))
			{
				index = i;
				Log.i(TAG, "PortfolioFragment - findPortfolioIndexByName() - Portfolio name = " + pName);
				Log.i(TAG, "PortfolioFragment - findPortfolioIndexByName() - Portfolio index = " + index);
				return index;
			}
		}
		
		return index;
	}
	
	
	//Draw the Portfolio Name Spinner on the Main Page
	public void DrawPortfolioNameSpinner()
	{
		mPortfolioNameSpinner = (Spinner) mActionsNormalLayout.findViewById(R.id.portfolioNameSpinner);
		
		//Fetching the portfolio names
		portfolios = PortfoliosDataObject.getInstance().getPortfoliosSummery();
		
		if(portfolios.size() == 0)
		{
			userHasNoPortfolios();
		}
		
		// With two portfolios, titles has length 3 and index 2 is the add entry.
		titles = new CharSequence[portfolios.size()+1];
		
		for (int i = 0; i < portfolios.size(); i++)
		{
			titles[i] = portfolios.get(i).getName();
			if(portfolios.get(i).getName().equals(mPortfolio.getName()))
			{
				mSpinnerPosition = i;
			}
			titles[i] = portfolios.get(i).getName();
		}
		
		titles[titles.length-1] = "+ Add a new portfolio";
		
		// Creating adapter for spinner
		dataAdapter = new ArrayAdapter<CharSequence>(mActivity, android.R.layout.simple_spinner_item, titles);
		
		// Drop down layout style - list view with radio button
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
				
		// attaching data adapter to spinner
		mPortfolioNameSpinner.setAdapter(dataAdapter);
		// A fresh listener is attached below on every draw; its initializedView flag keeps its
		// first onItemSelected call from being tracked as a switch.
		mPortfolioNameSpinner.setSelection(mSpinnerPosition);
				
		Log.i(TAG, "Porfolio - DrawPortfolioNameSpinner - about to set spinner width");
		
		UIUtils.setSpinnerWidth(mPortfolioNameSpinner, mActivity);
		
		mPortfolioNameSpinner.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
			    if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
				     TrackingManager.trackEvent("portfolio/prices", "portfolio_list_shown");
				}
				// Returning false lets the spinner still open after the touch is tracked.
				return false;
			}
		});
		
		mPortfolioNameSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			boolean initializedView = false;
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{	
				Log.i(TAG, "PortfolioFragment - onItemSelected()");
				
				// A portfolio row loads that portfolio, the final add row opens the create flow,
				// and both send a page view afterwards.
				if(position < portfolios.size()){					
				showSelectedPortfolio(position, true, true);
				
				if(initializedView == false)
				{
					initializedView = true;
				}
				else
				{
					if(isMenuVisible()) 
					{
						TrackingManager.trackEvent("portfolio/prices", "portfolio_switched");
					}
				}
				}
									
				else
				{
					showCreatePortfolio();
				}
				
				mIsBack = false;
				sendPageViewEvent(mIsBack);	
				
				UIUtils.setSpinnerWidth(mPortfolioNameSpinner, mActivity);
 			    }
			
			@Override
			public void onNothingSelected(AdapterView<?> parent){}
		});
	}
	
	
	//change dynamically to pop up menu
	public void showPortfolioListDialog()
	{
		// Builds titles the same way as the spinner, with the add entry last, and passes the
		// tapped index to showSelectedPortfolio.
		final ArrayList<PortfolioSummery> portfolios = PortfoliosDataObject.getInstance().getPortfoliosSummery();
		CharSequence[] titles = new CharSequence[portfolios.size()+1];
		
		for (int i = 0; i < portfolios.size(); i++)
		{		
			titles[i] = portfolios.get(i).getName();
		}
		
		titles[titles.length-1] = "+ Add a new portfolio";				
		AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity).setTitle("Choose portfolio");
		dialog.setItems(titles, new DialogInterface.OnClickListener() 
				
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				Log.i(TAG, "PortFolioFragment - AlertDialog - onSelectedSlug()");
				if(which < portfolios.size())
				{
					showSelectedPortfolio(which, false, true);
				}
				else
				{
					showCreatePortfolio();
				}
			}
		});
		
		dialog.create().show();
		
		TrackingManager.trackEvent("portfolio/prices", "portfolio_list_shown");
	}
	
	
	//Function executed when a user selects a portfolio from the list
	//Must update the portfolio name, reset the getSelectedPortfolioId 
	public void showSelectedPortfolio(int whichID, boolean chooseFromSpinner, boolean isOnItemClick)
	{								
		// An index outside portfolios, such as -1 from a failed name lookup, does nothing.
		if(whichID >= 0 && whichID < portfolios.size())
		{			
	    	mPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(portfolios.get(whichID).getID());
	    	PortfoliosDataObject.getInstance().setSelectedPortfolioId(portfolios.get(whichID).getID());
	    	setSelectedPortfolio();
	    	setActionBarTitle(mPortfolio.getName());
	    	// An empty portfolio only gets the toast and search bar. Otherwise the list is
	    	// rebuilt, cached prices are applied, content is force-refreshed and prices are
	    	// requested.
	    	if(checkEmptyPortfolio()==false)
			{
				setSelectedPortfolio();
				refillMixedList();
				updateSymbolsPrices();
				refreshData(true);
				paintPrices();
				
				if(chooseFromSpinner)
				mSpinnerPosition = whichID;
			}
		
			mPortfolioNameSpinner.setSelection(whichID);
		
			// Clears the pending name so later searches do not select it again.
			createdPortfolioName = "";
		}
	
	}
	
	
	public boolean openSelectedPortfolio()
	{
		boolean result = false;
		// Returns true after a refresh and re-resolve when a positive selected ID exists;
		// otherwise it sends the user to setup and returns false.
		if(PortfoliosDataObject.getInstance().getSelectedPortfolioId() > 0)
		{
			refreshData(false);
			setSelectedPortfolio();
			result = true;
		}
		else
		{
			userHasNoPortfolios();
		}
		return result;
	}
	
	
	protected void userHasNoPortfolios() 
	{
		startActivity(new Intent(mActivity, SetupCoreActivity.class));
    	// Finishing the host activity takes this screen away once setup has started.
    	mActivity.finish();
	}


	//update symbols
	protected void updateSymbolsPrices()
	{
		// Applies cached prices to the current symbols; symbols without a cached array of at least
		// 3 entries keep their values.
		ArrayList<Symbol> symbols = mPortfolio.getSymbols();
		boolean pricesHasChanged = false;
		for(Symbol symbol : symbols)
		{
			String[] values = mSymbolsPrices.get(symbol.getXigniteSlug());
			if(values  != null && values.length >= 3)
			{
				float price = Float.NaN;
				float closedPrice = Float.NaN;
				try
				{
					// If either string is null, both values stay NaN and NaN is stored.
					if(values[1] != null && values[2] != null)
					{
						price = Float.parseFloat(values[1]);
						closedPrice = Float.parseFloat(values[2]);
					}
				}
				catch(NumberFormatException e)
				{
					Log.e(TAG, "Error parsing symbol data: last = " + values[1] + ", close = " + values[2]);
					// A symbol whose strings fail to parse is skipped and keeps its previous
					// prices.
					continue;
				}

				if(!pricesHasChanged)
				{
					// Because NaN never equals NaN, a stored NaN always counts as a change.
					// Strings "101.5" and "100" against stored 101.5 and 100 count as no change,
					// so no redraw happens.
					if(price != symbol.getPrice() || closedPrice != symbol.getClosePrice())
						pricesHasChanged = true;
				}

				symbol.setLast(price);
				symbol.setClosePrice(closedPrice);
			}
		}
		if(pricesHasChanged)
			mAdapter.notifyDataSetChanged();
	}
	
	
	protected void changeSymbolsStatus(StatusType symbolsStatusType)
	{
		// Applies the status to every symbol of the current portfolio.
		for(Symbol symbol : mPortfolio.getSymbols())
		{
			symbol.setStatusType(symbolsStatusType);
		}
	}
	
	//Recompute the spinner width when the configuration changes
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		 super.onConfigurationChanged(newConfig);
	     UIUtils.setSpinnerWidth(mPortfolioNameSpinner, mActivity);
	}
	
	
	//Event - SearchView - OnSelectedSlug - ItemClick
	ISearchEventListener mOnSlugSelected = new ISearchEventListener()
	{
		@Override
		public void onSelectedSlug(String  slug )
		{
			Log.i(TAG, "PortFolioFragment - mSearchView - onSelectedSlug()");
			
			//check to see if the symbol is already in the portfolio
			if(!mPortfolio.hasSymbol(slug))
			{
				PortfoliosDataObject.getInstance().addSlug(mPortfolio.getID(), new Symbol(slug));
				mPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(mPortfolio.getID());
				if(mPortfolio == null)
				{										
					openSelectedPortfolio();
					return;
				}
			}
			
			//track added by search fragment
			TrackingManager.trackEvent("portfolio/prices", (mAddedByPlus ? "add_stock_plus_button" : "add_stock_tap_button"), "slug", slug.toLowerCase());
			
			// Leaves search, applies cached prices, rebuilds the list, then requests content and
			// prices.
			hideAddSymbol();
			updateSymbolsPrices();
			refillMixedList();
			refreshData(false);
			paintPrices();
							
			// A portfolio created just before this add is selected by name, then the pending name
			// is cleared.
			if(createdPortfolioName != null && createdPortfolioName.length() > 0)
			{
				showSelectedPortfolio(findPortfolioIndexByName(createdPortfolioName), true, false);
				createdPortfolioName = "";
			}
		}
	};
	
	
	//menu item "done" - create portfolio clicked
	private ActionBar.PopableImageAction mFinishCreateAction = new ActionBar.PopableImageAction(R.drawable.ic_action_accept)
	{
		@Override
		public void performAction(View view)		
		{
			// A non-null view means a button press and shows the add-symbol bar. The saver's
			// empty-name case passes null and returns to the normal bar. The spinner is redrawn
			// either way.
			if(view != null)
			{
				showAddSymbol();
			}		
			else
			{	
				hideAddSymbol();
			}		
					
			DrawPortfolioNameSpinner(); 
		}
	};
	
	
	//menu item "edit"
	private ActionBar.ImageAction mEditAction = new ActionBar.ImageAction(R.drawable.ic_action_edit)
	{
		@Override
		public void performAction(View view)
		{
			// Offline sync users get a toast instead of edit mode.
			if(!ConnectionChangeReceiver.isOnline() && User.getInstance().isSyncUser())
			{
				Toast.makeText(mActivity, getString(R.string.internet_required_message), Toast.LENGTH_LONG).show();
			}
			else
			{
				changePortfolioToEditMode();
			}
		}
	};
	
	
	//menu item "search"
	private ActionBar.ImageAction mSearchAction = new ActionBar.ImageAction(R.drawable.ic_action_search)
	{
		@Override
		public void performAction(View view)
		{
			((AppCoreActivity)mActivity).openSearchActivity();
		}
	};
	
	
	//menu item "finish edit"
	private ActionBar.PopableImageAction mFinishEditAction = new ActionBar.PopableImageAction(R.drawable.ic_action_accept)
	{
		@Override
		public void performAction(View view)
		{ 
			// Does nothing outside edit mode.
			if(mEditMode)
			{
				// When the re-read portfolio is missing, only a toast is shown and the rebuild
				// uses the old mPortfolio. A changed symbol count adopts the re-read portfolio and
				// refreshes prices and content.
				Portfolio newPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(mPortfolio.getID());
				if(newPortfolio == null)
				{									
					Toast.makeText(mActivity, R.string.pr_error_update, Toast.LENGTH_SHORT).show();
				}
				else if(newPortfolio.getSymbolsCount() != mPortfolio.getSymbolsCount())
				{
					mPortfolio = newPortfolio;
					updateSymbolsPrices();
					refreshData(false);
				}
								
				refillMixedList();
				mActionBarContainer.removeAllViews();
				mActionBarContainer.addView(mActionsNormalLayout);
				hideKeyboard();
				mEditMode = false;
				
				// A portfolio left empty after editing goes straight to the add-symbol bar.
				if(mPortfolio.isEmpty())
				{
					showAddSymbol();
				}
			}			
		}
	};
	
	
	//menu item "add"
	protected ActionBar.ImageAction mAddAction = new ActionBar.ImageAction(R.drawable.ic_action_new)
	{
		@Override
		public void performAction(View view)
		{
			// Offline sync users get a toast instead of the search bar.
			if(!ConnectionChangeReceiver.isOnline() && User.getInstance().isSyncUser())
			{
				Toast.makeText(mActivity, getString(R.string.internet_required_message), Toast.LENGTH_LONG).show();
			}
			else
			{
				mEditMode = true;
				mSearchView.setHint(getString(R.string.symbol_add_hint));
				showAddSymbol();
				// Recorded after showAddSymbol and read when a slug is picked.
				mAddedByPlus = (view != null);
				
				TrackingManager.trackEvent("portfolio/prices", view == null ? "tap_add_stock_bottom" : "clicked_add_stock_button");
			}
		}
	};
	
	
	//menu item "refresh"
	private ActionBar.ImageAction mRefreshAction = new ActionBar.ImageAction(R.drawable.ic_action_refresh) 
	{
		@Override
		public void performAction(View view)
		{
			// Re-reads the portfolio, empties the adapter and shows a loader. A missing portfolio
			// goes through openSelectedPortfolio.
			mPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(mPortfolio.getID());
			clearSymbols();
			clearContent();
			Log.d(TAG, "[mRefreshAction] addLoader");
			// loaderAdded can still be true after the clear, so addLoader first runs removeLoader
			// on the emptied adapter, which keeps the flag and the adapter in step.
			addLoader();
			if(mPortfolio == null)
			{		
				openSelectedPortfolio();
			}
			else
			{    				
				// Forces the server refresh, prices and content, and re-sends the page view with
				// the stored back flag.
				PortfoliosDataObject.getInstance().forecedAsyncServerRefresh();
				paintPrices();
				TrackingManager.trackEvent("portfolio/prices", "refresh_button_clicked");
				refreshData(true);
				sendPageViewEvent(mIsBack);
				
				//Redraw the portfolio name spinner after a delay
				Handler handler = new Handler();
		        handler.postDelayed(new Runnable() 
		        {
		        	@Override
		            public void run() 
		        	{
		        		// Runs 3 seconds after the refresh is started.
		        		DrawPortfolioNameSpinner();
		            }
		        }, 3000); 
   
			}
		}
	};
	
	
	@Override
	public void onNetworkIsBack() 
	{	
		Log.i(TAG, "PortfolioFragment - onNetworkIsBack()");
		// Both content and prices are re-requested, with content forced past the refresh-due
		// check.
		refreshData(true);
		paintPrices();
	}
	

	public void setHeader(View header, boolean show)
	{
		// The adapter is detached first because ListView on older Android versions accepts header
		// views only before an adapter is set. Each call adds one more header.
		listPortfolio.setAdapter(null);
		listPortfolio.addHeaderView(header);

		if(show)
			listPortfolio.setAdapter(mAdapter);
	}
	
	
	public void addLoader()
	{
		Log.d(TAG, "addLoader");
		// Removes an existing loader before adding, so at most one loader row exists.
		if(loaderAdded)
			removeLoader();
		
		addLoaderToList();
				
		loaderAdded = true;
	}


	public void removeLoader()
	{
		Log.d(TAG, "removeLoader");
		if(loaderAdded)
		{
			removeLoaderFromList();
			loaderAdded = false;
		}
	}
	
	
	public void savePosition()
	{
		// For example, first visible position 7 with its top at -40 px restores row 7 sitting 40
		// px above the list top.
		mListSavedPosition = listPortfolio.getFirstVisiblePosition();
		View v = listPortfolio.getChildAt(0);
		mListSavedY = (v == null) ? 0 : v.getTop();
	}
	
	
	public void restorePosition()
	{
		// One-shot: the saved position is reset once applied.
		if (mListSavedPosition != -1)
		{
			listPortfolio.setSelectionFromTop(mListSavedPosition, mListSavedY);
			mListSavedPosition = -1;
		}
	}
	
	private ActionBar.PopableImageAction mFinishAddAction = new ActionBar.PopableImageAction(R.drawable.ic_action_remove)
	{
		@Override
		public void performAction(View view)	
		{
			// Cancelling the search restores the normal bar, re-resolves the portfolio, rebuilds
			// the list and requests content and prices. A portfolio created just before is then
			// selected by name; with no pending name, the lookup gives -1 and the selection call
			// does nothing.
			hideAddSymbol();
			
			setSelectedPortfolio();
			setActionBarTitle(mPortfolio.getName());
			refreshData(false);
			refillMixedList();
			updateSymbolsPrices();
			
			paintPrices();
			
			showSelectedPortfolio(findPortfolioIndexByName(createdPortfolioName), true, false);
			
			TrackingManager.trackEvent("portfolio/prices", "add_stock_cancelled");
		}
	};
	
	
	 /**
     * Listener that shows the portfolio list dialog
     */
    private OnClickListener mPortfolioNameOnClickListener = new OnClickListener()
    {
		@Override
		public void onClick(View view) 
		{
			showPortfolioListDialog();
		}
    };
    
    
    private OnClickListener mHeadLineOnClickListener = new OnClickListener()
    {
		@Override
		public void onClick(View view)
		{
			// Tracks the mixed-list view at most once, sharing the flag with the scroll listener.
			if(!mMixedEventSent)
			{
				if(mAdapter.getCount() > 0)
					TrackingManager.trackEvent("portfolio/prices", "saw_mixed_list");

				mMixedEventSent = true;
			}
			
			// With 5 symbols, this scrolls to position 8, just past the header, the tap row and
			// the symbol rows.
			listPortfolio.smoothScrollToPosition(mPortfolio.getSymbolsCount() + 3);
		}
    };
	
	
	protected void addSymbols(List<Symbol> symbols)
	{
		mAdapter.addAll(symbols);
	}


	protected void clearSymbols()
	{
		mAdapter.clear();
	}
		
	
	protected void addContent(List<Content> content)
	{
		mAdapter.addAll(content);
	}
	
	
	protected void clearContent()
	{

	}
	
	
	protected void addLoaderToList()
	{
		mAdapter.add(mPaginationLoader);
	}
	
	
	protected void removeLoaderFromList()
	{
		mAdapter.remove(mPaginationLoader);
	}	
	
	
	protected void setContentListListener()
	{
		listPortfolio.setOnScrollListener(mMixedScrollListener);
	}
	
	
	/**
	 * Counts are kept per listener instance; a null view passed to onScrollStateChanged resets
	 * them.
	 */
	protected AbsListView.OnScrollListener mMixedScrollListener = new AbsListView.OnScrollListener()
	{
		boolean onScrollEndSent = false;	
		int maxScrolledItem = 0;	//item
		int maxScrolledItemSent = 0;
		
		public void initializeScrollListener()
		{
			onScrollEndSent = false;	
			maxScrolledItem = 0;	//item
			maxScrolledItemSent = 0;
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{	
			if (isMenuVisible())
			{
				if(view == null)
					initializeScrollListener();

				// On idle, the furthest item reached is tracked once for each new maximum.
				if(scrollState == 0)
				{
					if(maxScrolledItem > maxScrolledItemSent)
					{					
						if(mAdapter.getCount() > 0)	
							TrackingManager.trackEvent("portfolio/prices", "saw_list_item", "index", maxScrolledItem);
					
						maxScrolledItemSent = maxScrolledItem;			
					}				
				}
			}
		}
	
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{			
			//scroll to request pagination
			if(null == mPortfolio || !isMenuVisible())
				return;

			// Not Re-request more pages if end was reached earlier OR when an error already occurred
			if(!mPageIsLoading && mLastPublishOn > 0 && 
					firstVisibleItem + visibleItemCount >= totalItemCount - 5 &&
					totalItemCount > mPortfolio.getSymbolsCount() + 2 &&			//Only when the list has items beyond the symbols
					totalItemCount < LOAD_MORE_LIMIT && !mPortfolio.isEmpty())
			{								
				if(!mPageIsLoading)
				{
					mPageIsLoading = true;
					mPortfolio.getData(mActivity, (IDataResponseEventListener)PortfolioFragment.this, false, PER_PAGE, mLastPublishOn);
					TrackingManager.trackEvent("portfolio/prices", "show_more_items");
				}
			}

			else if(firstVisibleItem + visibleItemCount > mPortfolio.getSymbolsCount() + 3)	//scroll after symbols
			{
				if(!mMixedEventSent)
				{
					if(mAdapter.getCount() > 0)
						TrackingManager.trackEvent("portfolio/prices", "saw_mixed_list");
		
					mMixedEventSent = true;
				}
				
				
				if(!onScrollEndSent && mHeadlineLayout.getVisibility() == View.VISIBLE)
				{
					mHeadlineLayout.setVisibility(View.INVISIBLE);
				}					
				
				if(firstVisibleItem + visibleItemCount - 1 > maxScrolledItem)
				{
					maxScrolledItem = firstVisibleItem + visibleItemCount - 1;	//item
					if(maxScrolledItemSent == 0)
						onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);	//on first scroll to content
				}			
			}
			
			else if(firstVisibleItem == 0)
			{
				if( mHeadlineLayout.getVisibility() == View.VISIBLE)
				{
					mHeadlineLayout.setVisibility(View.INVISIBLE);
				}
			}			
			
			else if(mHeadlineLayout.getVisibility() != View.VISIBLE && 
					  !mEditMode )
			{
				//the headline stays hidden in edit mode
				mHeadlineLayout.setVisibility(View.VISIBLE);		
				mHeadlineMovement.reset();
				mHeadlineLayout.startAnimation(mHeadlineMovement);	
			}
		}		
	};
}
