/*
 * Shows the quote screen for one symbol, identified by the slug passed in the fragment arguments.
 * On creation it fires two asynchronous HTTP requests, one for live and extended-hours prices and
 * one for fundamentals, and each success posts a runnable that writes the parsed values into
 * header views built in onCreateView. Below that header, a list of content items is filled through
 * SymbolDataManager, whose onResponse and onError callbacks come back to this class, and the
 * scroll listener requests further pages using the publishOn of the last held item as a cursor.
 * Portrait attaches the header-plus-list view to the root frame, landscape attaches a large chart
 * with range buttons instead, and a configuration change swaps one for the other.
 */
package sa.quarevex;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellazo.webwrapper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import sa.ApplicationState;
import sa.alrevo.CoreActivity;
import sa.alrevo.SymbolActivity;
import sa.animation.ZoomOutPageTransformer;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.ErrorMsg;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Content;
import sa.galralio.Feed;
import sa.galralio.ListLoader;
import sa.galralio.Portfolio;
import sa.fragmentlisteners.INetworkIsBackListener;
import sa.welrolor.SymbolDataManager;
import sa.welrolor.TrackingManager;
import sa.ixtero.SAImageLoader;
import sa.ui.adapter.ImagePagerAdapter;
import sa.ui.adapter.SymbolListAdapter;
import sa.ui.widget.GUI;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.NumberUtils;

/**
 * Receives content pages through the data-response callbacks and a forced content reload through
 * the network-back callback.
 */
public class SymbolFragment extends CoreFragment implements IDataResponseEventListener, INetworkIsBackListener {
	private static final String TAG = SymbolFragment.class.getSimpleName();
	
	static String htmlFile = null;
	
	/**
	 * Static, so it is created once and shared by every instance; the quote requests of all symbol
	 * screens run on the application's thread pool.
	 */
	private static AsyncHttpClient sClientXignite;
	private ImagePagerAdapter mImagePagerLoader;
	private PagerSlidingTabStrip mPageTabStrip;
	private ViewPager mChartViewPager;
	private ArrayList<String> mTabTitles;
	private FrameLayout mRootView;
	private LinearLayout mMixedTableView;
	private FrameLayout mMainContainer;
	private ListView mListContainer;
	private LinearLayout mActionBarContainer;
	private ImageView mSymbolBigChart; 
	private LinearLayout mRangeBtnContainer;
	private LinearLayout mSymbolChartContainer;
	private LinearLayout mPriceContainer;
	private LinearLayout mSymbolPriceLayout;
	private LinearLayout mSymbolSmallChartLayout;
	private FrameLayout mSymbolDataLayout;
	private ArrayList<Button> mScaleButtons;
	/**
	 * One loader row object reused at the bottom of the list; loaderAdded records whether it is
	 * currently in the adapter.
	 */
	private ListLoader mPaginationLoader = new ListLoader();
	private boolean loaderAdded = false;
	/**
	 * Content accumulated across pages; cleared by each non-paged reload and extended by
	 * onResponse.
	 */
	private ArrayList<Content> mContentList = new ArrayList<Content>();
	private String mSlug = "";
	private String mSASource = "";
	/**
	 * Fields rather than locals because drawArrow and the landscape price label read them after
	 * the price response has set them; both are 0.0 until a response arrives.
	 */
	private double last,change;
	/**
	 * The publishOn of the last held item, sent as the paging cursor; 0 means no further page,
	 * which keeps both the loader row and further requests off.
	 */
	private long mLastPublishOn = 0;
	/**
	 * Both the page size asked of SymbolDataManager and the cap applied in onResponse, so at most
	 * 30 new items are kept per response.
	 */
	private static final int PER_PAGE = 30;
	/**
	 * Paging stops once the list, counting header and loader rows, reaches 300 rows.
	 */
	private static final int LOAD_MORE_LIMIT = 300;
	/**
	 * Starts true so the scroll listener cannot page before the first response; only fillMixedList
	 * clears it, and only when a cursor exists.
	 */
	private boolean mPageIsLoading = true;
	/**
	 * Scale tag of the big chart last loaded; pressing the button for the same scale skips the
	 * reload.
	 */
	private String mScalePressedButton = "";
	private boolean mIsInForceRoatation;
	/**
	 * Index of the selected range button; -1 until the first landscape entry auto-selects the
	 * first button.
	 */
	private int buttonPosition = -1;
	private SymbolListAdapter mAdapter;
	
	boolean isClicked = true;
	
	// Chart time scales
	private String[] chartScales = { "1d", "5d", "1m", "3m", "1y", "5y" };

    /**
     * Constructor
     */
    public SymbolFragment() {
    }

    /**
     * Factory
     * 
     * @param slug
     * 
     * @return SymbolFragment
     */
    public static SymbolFragment newInstance(String slug) {
        // Only the slug is stored here; search_is_source, read in onCreate, is not set by this
        // factory, so mSASource stays empty for instances built this way.
        SymbolFragment symbolFragment = new SymbolFragment();

        Bundle args = new Bundle();
        args.putString("selected_slug", slug);
        symbolFragment.setArguments(args);

        return symbolFragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are optional; a missing key leaves its field as the empty string.
        if (getArguments()!= null && !getArguments().isEmpty()){
    		mSlug = (getArguments().containsKey("selected_slug")) ? getArguments().getString("selected_slug") : "";
    		mSASource = (getArguments().containsKey("search_is_source")) ? getArguments().getString("search_is_source") : "";
        }
        // The quote requests start before any view exists; their success handlers post UI work
        // that looks up the views inflated in onCreateView.
        getXigniteData();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Same order as chartScales, so the i-th resource becomes the button for chartScales[i].
    	final int[] buttonResourceId = new int[]{R.id.one_d_btn, R.id.five_d_btn, R.id.one_m_btn, R.id.three_m_btn, R.id.one_y_btn, R.id.five_y_btn};
    	mRootView = (FrameLayout) inflater.inflate(R.layout.symbol_layout, container, false);
        mActionBarContainer = new LinearLayout(mActivity);
        // landscape chart layout inflater
        mSymbolChartContainer = (LinearLayout) inflater.inflate(R.layout.symbol_big_chart, null);
        // A tap anywhere on the big chart releases a forced landscape lock.
        mSymbolChartContainer.setOnClickListener(mOnBigChartClickListener);
        // get the index of ImageView for landscape image loading
        mSymbolBigChart = (ImageView) mSymbolChartContainer.findViewById(R.id.symbol_chart);
        mRangeBtnContainer = (LinearLayout) mSymbolChartContainer.findViewById(R.id.range_buttons);
        mScaleButtons = new ArrayList<Button>();
        for(int i = 0; i < buttonResourceId.length; i++){
        	Button scaleButton = (Button) mRangeBtnContainer.findViewById(buttonResourceId[i]);
        	// Replaces the layout id with the index i so the click listener can use getId as an
        	// index into mScaleButtons; afterwards these buttons cannot be found by their layout
        	// ids.
        	scaleButton.setId(i);
        	// The scale string in the tag is what the click listener loads and compares with the
        	// current scale.
        	scaleButton.setTag(chartScales[i]);
        	scaleButton.setOnClickListener(mOnRangeButtonClickListener);
        	mScaleButtons.add(scaleButton);
        }
        // Action View Wrapper
        mActionBarContainer.setOrientation(LinearLayout.VERTICAL);
        mPriceContainer = new LinearLayout(mActivity);
        mPriceContainer.setOrientation(LinearLayout.VERTICAL);
        mSymbolPriceLayout = (LinearLayout) inflater.inflate(R.layout.symbol_price,null);
        mSymbolSmallChartLayout = (LinearLayout) inflater.inflate(R.layout.symbol_chart,null);
        mSymbolDataLayout = (FrameLayout) inflater.inflate(R.layout.symbol_data, null);
        // Checked once, when the view is created: if the selected portfolio lacks this slug, an
        // add button goes at the top of the header.
        Portfolio selectedPortfolio = PortfoliosDataObject.getInstance().getPortfolioByID(PortfoliosDataObject.getInstance().getSelectedPortfolioId());
        if (!selectedPortfolio.hasSymbol(mSlug)){
        	FrameLayout addSymbolButton = (FrameLayout)inflater.inflate(R.layout.button_item,null);
        	TextView btnTitle = (TextView)addSymbolButton.findViewById(R.id.btn_title);
        	btnTitle.setText("Tap to add to portfolio");
        	addSymbolButton.setOnClickListener(mOnClickOnTapToAddSymbolListener);
        	mPriceContainer.addView(addSymbolButton , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        // The header stacks, top to bottom, the optional add button, price block, small chart
        // pager and data table.
        mPriceContainer.addView(mSymbolPriceLayout , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mPriceContainer.addView(mSymbolSmallChartLayout , new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPriceContainer.addView(mSymbolDataLayout , new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        mActionBarContainer.addView(mPriceContainer);
        // End Action View wrapper
        mMixedTableView = new LinearLayout(mActivity);
        //Set the list container
        mMainContainer = (FrameLayout) inflater.inflate(R.layout.list_container, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // mMixedTableView wraps the list container and is attached to the root only in portrait.
        mMixedTableView.addView(mMainContainer, params);
        // List
        mListContainer = (ListView) mMainContainer.findViewById(R.id.uitable_listview);
        mAdapter = new SymbolListAdapter(mActivity);
        // The header is added before setAdapter, which older ListView versions require; it scrolls
        // together with the content rows.
        mListContainer.addHeaderView(mActionBarContainer);
        mListContainer.setAdapter(mAdapter);
        mListContainer.setOnScrollListener(mMixedScrollListener);
        // Shows the loader row straight away so the list displays progress until the first content
        // response.
        addLoader();
		// Only the current orientation's view is attached to the root; the other stays detached
		// until onConfigurationChanged swaps them.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientationPortrait();
		} else {
			orientationLanscape();
		}
        return mRootView;
    }
     
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, whose mSymbolSmallChartLayout it reads.
		drawViewPagerChart();
	}
	
	private void drawViewPagerChart() {
		// Titles line up one-to-one with chartScales, so a page position selects
		// chartScales[position] in mChartChangeListener.
		mTabTitles = new ArrayList<String>(Arrays.asList("Today", "5d", "1m", "3m", "1y", "5y"));
		
		mPageTabStrip = (PagerSlidingTabStrip) mSymbolSmallChartLayout.findViewById(R.id.tabs);
		mChartViewPager = (ViewPager) mSymbolSmallChartLayout.findViewById(R.id.view_pager);
		mChartViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		// Pager height is the screen width in portrait, or the screen height in landscape, divided
		// by 2.3: a 1080-pixel width gives (int)(1080 / 2.3) = 469 pixels.
		mChartViewPager.getLayoutParams().height = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? (int)(GUI.getScreenWidth(mActivity)/2.3f) : (int)(GUI.getScreenHeight(mActivity) / 2.3f);
		mImagePagerLoader = new ImagePagerAdapter(mActivity, this , mTabTitles, getImageUrlCharts(),(int) GUI.getScreenWidth(mActivity));
		mChartViewPager.setAdapter(mImagePagerLoader);

		// Keeps up to five pages on each side alive, so all six chart pages stay loaded while
		// swiping.
		mChartViewPager.setOffscreenPageLimit(5);
		mPageTabStrip.setBackgroundColor(getResources().getColor(R.color.white));
		mPageTabStrip.setTextColor(getResources().getColor(R.color.black));
		mPageTabStrip.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
		mPageTabStrip.setShouldExpand(true);
		// The strip is bound to the pager first; it then passes page changes on to
		// mChartChangeListener.
		mPageTabStrip.setViewPager(mChartViewPager);
		mPageTabStrip.setOnPageChangeListener(mChartChangeListener);
		
	}
	
	/**
	 * Builds one chart URL per scale, in chartScales order, sized to the screen width by half of
	 * it in portrait, or the screen height by half of it in landscape: a 1080-pixel width asks for
	 * 1080 by 540.
	 */
	public List<String> getImageUrlCharts(){
		List<String> imageUrlCharts = new ArrayList<String>();
		boolean orientationIsPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		for(String scale : chartScales){
			imageUrlCharts.add(((SymbolActivity)mActivity).getQuoteMediaChartUrl(mSlug , scale, (orientationIsPortrait ? (int) GUI.getScreenWidth(mActivity) : (int)GUI.getScreenHeight(mActivity)), (orientationIsPortrait ? (int) GUI.getScreenWidth(mActivity)/2 : (int)GUI.getScreenHeight(mActivity)/2 )));
		}
		return imageUrlCharts;
	}
	
	public void drawArrow(){
		
		// A zero change leaves both arrows as they were. NaN also passes this test and, failing
		// change > 0, shows the down arrow.
		if (change != 0.0d) {
			TextView arrow = null;
			// The opposite arrow is hidden and its animation cleared first, so only one arrow
			// shows when the sign flips between refreshes.
			View otherArrow = mSymbolPriceLayout.findViewById(change > 0d ? R.id.arrow_down : R.id.arrow_up);
			otherArrow.clearAnimation();
			otherArrow.setVisibility(View.GONE);
			if (change > 0d) {
				arrow = (TextView)mSymbolPriceLayout.findViewById(R.id.arrow_up);
			} else {
				arrow = (TextView)mSymbolPriceLayout.findViewById(R.id.arrow_down);
			}
			arrow.setVisibility(View.VISIBLE);
			arrow.startAnimation(AnimationUtils.loadAnimation(mActivity, change > 0d ? R.anim.arrow_up : R.anim.arrow_down));
		}
	}
	
	public TextView setTextViewColor(TextView tv){
		
		return tv;
	}
	
	public void getXigniteData(){
		
		RequestParams params = new RequestParams();
		
		// Lazily created on the first call from any instance.
		if (sClientXignite == null) {
			sClientXignite = new AsyncHttpClient();
			sClientXignite.setThreadPool(ApplicationState.getThreadPoolExecutor());
		}
		
		String url = mActivity.getString(R.string.xignite_base_url) + mActivity.getString(R.string.api_prices_uri);
		params.put("_token", "YOUR_XIGNITE_API_TOKEN");
		params.put("IdentifierType", "Symbol");
		// Only one symbol is requested, so the response array is read at index 0 below.
		params.put("Identifiers", mSlug);
		params.put("_fields", "Identifier,Last,Change,PercentChange,DateTime,Volume,High,Low,ExtendedHoursPrice,ExtendedHoursChange,ExtendedHoursPercentChange,ExtendedHoursDateTime");
		
		
		AsyncHttpResponseHandler xigniteResponseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(final String response) {
				
				System.out.println("response is here..." + response);
				Log.d("eventstaker", "into response!!");
				try {
					if (response != null) {

						JSONTokener tokener = new JSONTokener(response);
						JSONArray symbolsResponse = new JSONArray(tokener);
						JSONObject symbol = symbolsResponse.getJSONObject(0); 

						// Values arrive as JSON strings and go through Double.valueOf; a missing
						// key gives NaN, and a non-numeric string throws into the catch below.
						last = symbol.has("Last") ? Double.valueOf(symbol.getString("Last")) : Double.NaN;
						change = symbol.has("Change") ? Double.valueOf(symbol.getString("Change")) : Double.NaN;
						final double percentChange = symbol.has("PercentChange") ? Double.valueOf(symbol.getString("PercentChange")) : Double.NaN;
						final String dateTime = (symbol.has("DateTime") && !symbol.isNull("DateTime")) ? symbol.getString("DateTime") : null;
						
						SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss",Locale.getDefault());
						// The parsed Date is discarded; the call only validates DateTime, and a
						// null or non-matching value throws into the catch, skipping every view
						// update for this response.
						formatter.parse(dateTime);
						
						final double volume =  symbol.has("Volume") ? Double.valueOf(symbol.getString("Volume")) : Double.NaN;
						final double high =  symbol.has("High") ? Double.valueOf(symbol.getString("High")) : Double.NaN;
						final double low =  symbol.has("Low") ? Double.valueOf(symbol.getString("Low")) : Double.NaN;
						
						// Extended-hours values default to 0 rather than NaN, and 0 is what keeps
						// the extended-hours block hidden below.
						final double extPrice = 	symbol.has("ExtendedHoursPrice") ? Double.valueOf(symbol.getString("ExtendedHoursPrice")) : 0.0d;
						final double extChange = 	symbol.has("ExtendedHoursChange") ? Double.valueOf(symbol.getString("ExtendedHoursChange")) : 0.0d;
						final double extPercentChange = 	symbol.has("ExtendedHoursPercentChange") ? Double.valueOf(symbol.getString("ExtendedHoursPercentChange")) : 0.0d;
						final String extDateTime 			= 	(symbol.has("ExtendedHoursDateTime") && !symbol.isNull("ExtendedHoursDateTime")) ? symbol.getString("ExtendedHoursDateTime") : null;
						
						Log.e("symbol response : ", last+change+percentChange+dateTime+volume+low+high);

						// The update is skipped when the fragment is not attached at the moment
						// the response is parsed.
						if (isAdded()) {
							mActivity.runOnUiThread(new Runnable() {
								// Green for positive values, red otherwise, so NaN also gets red.
								private int getChangeColor(double change){
									return mActivity.getResources().getColor((change > 0d ? R.color.green :
													R.color.red));
								}
								@Override
								public void run() {
									// Runs on the UI thread; these lookups use the header views
									// inflated in onCreateView.
									TextView changeView = (TextView) mSymbolPriceLayout.findViewById(R.id.change);
									TextView extendedHoursChangeView  = (TextView) mSymbolPriceLayout.findViewById(R.id.extendet_hours_change);
									
									((TextView) mSymbolPriceLayout.findViewById(R.id.last)).setText("$" + NumberUtils.setNumberWithSuffix(last));
										((TextView) mSymbolChartContainer.findViewById(R.id.symbol_price)).setText(! Double.isNaN(last) ? "$" + String.valueOf(last) : "_._");
										changeView.setText(NumberUtils.setNumberWithSuffix(change));
										// A zero change keeps whatever color the layout gave the
										// view.
										if (change != 0d) changeView.setTextColor(getChangeColor(change));
										// Called after change has been set from this response, so
										// the arrow matches it.
										drawArrow();
										SpannableString text = new SpannableString("(" + NumberUtils.setNumberWithSuffix(percentChange)+"%)");
										// Colors only the characters inside the parentheses: for a
										// seven-character text the span runs from index 1 up to,
										// but not including, index 6.
										if (percentChange != 0d) text.setSpan(new ForegroundColorSpan(getChangeColor(percentChange)), 1, text.length()-1,0);
										((TextView) mSymbolPriceLayout.findViewById(R.id.percent_change)).setText(text, TextView.BufferType.SPANNABLE);
										((TextView) mSymbolPriceLayout.findViewById(R.id.datetime)).setText(dateTime != null ? getDate(dateTime) : "N/A");
										((TextView) mSymbolDataLayout.findViewById(R.id.day_range_data)).setText(NumberUtils.setNumberWithSuffix(low) + " - " + NumberUtils.setNumberWithSuffix(high));
										changeView.setText(NumberUtils.setNumberWithSuffix(change));
										if (change != 0d) changeView.setTextColor(getChangeColor(change));
										((TextView) mSymbolDataLayout.findViewById(R.id.volume_data)).setText(NumberUtils.setNumberWithSuffix(volume));
									// The extended-hours block is made visible only when both
									// price and change are nonzero; otherwise the separator and
									// block keep their layout visibility.
									if (extPrice != 0d && extChange != 0d){
										mSymbolPriceLayout.findViewById(R.id.price_seperator).setVisibility(View.VISIBLE);
										mSymbolPriceLayout.findViewById(R.id.symbol_pre_market_data).setVisibility(View.VISIBLE);
										((TextView) mSymbolPriceLayout.findViewById(R.id.extendet_hours_price)).setText(extPrice != 0d ? "$"+NumberUtils.setNumberWithSuffix(extPrice) : "N/A");
										extendedHoursChangeView.setText(extChange != 0d ? NumberUtils.setNumberWithSuffix(extChange) : "N/A");
										if (extChange != 0d) extendedHoursChangeView.setTextColor(getChangeColor(extChange));
										// Same bracket-excluding span as the regular percent
										// change above.
										SpannableString textExtPercentChange = new SpannableString("(" + NumberUtils.setNumberWithSuffix(extPercentChange)+"%)");
										if (extPercentChange != 0d) textExtPercentChange.setSpan(new ForegroundColorSpan(getChangeColor(extPercentChange)), 1, textExtPercentChange.length()-1,0);
										((TextView) mSymbolPriceLayout.findViewById(R.id.extendet_hours_percent_change)).setText(textExtPercentChange, TextView.BufferType.SPANNABLE);
										((TextView) mSymbolPriceLayout.findViewById(R.id.extendet_hours_datetime)).setText(extDateTime != null ? getDate(extDateTime) : "N/A");
									}
								}
							});

						}
					}
				} catch (Exception e) {
					// Any parse or conversion failure ends here, and the price views keep their
					// previous values.
					Log.e(TAG, "Quote update failed", e);
					

				}

			}

		};
		
		sClientXignite.get(url, params, xigniteResponseHandler);
		
		// The second request reuses the shared client with a different base URL and only the
		// symbols parameter.
		url = mActivity.getString(R.string.base_url) + mActivity.getString(R.string.api_quote_daily);
		RequestParams params1 = new RequestParams();
		params1.put("symbols", mSlug);
		
		
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String response) {
				
				System.out.println("response is here..." + response);
				Log.d("eventstaker", "into response!!");
				if (response != null) {

					try{
						JSONTokener tokener = new JSONTokener(response);
						JSONArray symbolsResponse = new JSONArray(tokener);
						JSONObject symbol = symbolsResponse.getJSONObject(0); 
						
						// Missing fundamentals become NaN, which the runnable below shows as N/A.
						final double high52 = symbol.has("high52") ? Double.valueOf(symbol.getString("high52")) : Double.NaN;
						final double low52 = symbol.has("low52") ? Double.valueOf(symbol.getString("low52")) : Double.NaN;
						final double eps = symbol.has("eps") ? Double.valueOf(symbol.getString("eps")) : Double.NaN;
						final double pe = symbol.has("trailing_pe") ? Double.valueOf(symbol.getString("trailing_pe")) : Double.NaN;
						final double divRate = symbol.has("div_rate") ? Double.valueOf(symbol.getString("div_rate")) : Double.NaN;
						final double divYield = symbol.has("div_yield") ? Double.valueOf(symbol.getString("div_yield")) : Double.NaN;
						final double marketCup = symbol.has("market_cap") ? Double.valueOf(symbol.getString("market_cap")) : Double.NaN;
						
						Log.e("symbol response 2: ", divYield+high52+low52+eps+"pe"+marketCup);

						
						// As above, the UI update is dropped if the fragment is not attached when
						// the response is parsed.
						if (isAdded()) {
							mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									
									((TextView) mSymbolDataLayout.findViewById(R.id.weeks_range_data)).setText(!Double.isNaN(low52)  ? NumberUtils.setNumberWithSuffix(low52) + " - " + NumberUtils.setNumberWithSuffix(high52) : "N/A");
									((TextView) mSymbolDataLayout.findViewById(R.id.eps_data)).setText(!Double.isNaN(eps) ? NumberUtils.setNumberWithSuffix(eps) : "N/A");
									((TextView) mSymbolDataLayout.findViewById(R.id.pe_data)).setText(!Double.isNaN(pe) ? NumberUtils.setNumberWithSuffix(pe) : "N/A");
									((TextView) mSymbolDataLayout.findViewById(R.id.div_rate_data)).setText(!Double.isNaN(divRate) ? NumberUtils.setNumberWithSuffix(divRate) : "N/A");
									((TextView) mSymbolDataLayout.findViewById(R.id.yield_data)).setText(!Double.isNaN(divYield) ? NumberUtils.setNumberWithSuffix(divYield) : "N/A");
									((TextView) mSymbolDataLayout.findViewById(R.id.market_cap_data)).setText(!Double.isNaN(marketCup) ? NumberUtils.setNumberWithSuffix(marketCup) : "N/A");

								}
							});
						}
					}catch(Exception e){
						// Logs only when the exception carries a non-empty message; other failures
						// pass silently.
						if (e != null && e.getMessage() != null && !e.getMessage().equals(""))
	    					Log.e(TAG, e.getMessage());
					}
					
					
				}
			}

		
			
		};
		
		
		sClientXignite.get(url, params1, responseHandler);

	}
	
	/**
	 * Turns a "date time" string into a 12-hour label. Example: for a date part Y-MM-DD and time
	 * 14:05:30, the day becomes MM/DD, the hour string 14:05, 14 > 11 selects PM, and the result
	 * is "2:05 PM ET MM/DD".
	 */
	public String getDate(String date) {
		// Splits on spaces: s[0] is the date part and s[1] the time part.
		String s[] = StringUtils.split(date, " ");
		// Drops everything up to the first dash, the year, and turns the remaining dashes into
		// slashes.
		String day = StringUtils.substringAfter(s[0], "-").replace("-", "/");
		// Drops the seconds: 14:05:30 becomes 14:05.
		String hour = StringUtils.substringBeforeLast(s[1], ":");
		// get am pm
		String am_pm = "";
		Date dateObj  = null;
		try {
		// Hours 12 to 23 give PM and 0 to 11 give AM; with "h" below, hour 0 prints as 12, so
		// 00:30 gives "12:30 AM".
		if(Integer.parseInt(StringUtils.substringBefore(hour, ":")) > 11){
			am_pm = "PM";
		}else{
			am_pm = "AM";
		}
		
		SimpleDateFormat displayFormat = new SimpleDateFormat("H:mm" , Locale.getDefault());
	    dateObj = displayFormat.parse(hour);

		} catch (ParseException e) {
		    e.printStackTrace();
		}

		// "h" is the 1–12 hour, so 14:05 formats as "2:05".
		SimpleDateFormat parseFormat = new SimpleDateFormat("h:mm",Locale.getDefault());
		String time = parseFormat.format(dateObj);
		return time + " " + am_pm + " ET " + day;
	}

	/**
	 * Refreshes the quotes and force-reloads the content: the adapter is cleared and the loader
	 * row re-added, so the list shows only the loader until onResponse refills it.
	 */
	public void refreshData(){
		getXigniteData();
		mAdapter.clear();
		addLoader();
		// Forced, so SymbolDataManager gets 0 instead of 120 as its second argument.
		refreshData(true);
		TrackingManager.trackEvent("symbol/price", "refresh_button_clicked");
	} 
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// A non-forced content reload each time the page becomes visible.
			refreshData(false);
			sendPageViewEvent(false);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// With content already held, only the scroll position saved in onStop is restored;
		// otherwise a non-forced load runs.
		if (isDataLoaded()) {
			if(mMixedTableView != null) restorePosition();
		} else {
			refreshData(false);
			if (!PortfoliosDataObject.getInstance().slugExist(mSlug)){
		  		TrackingManager.trackEvent("symbol/price","shown_button_add_to_portfolio_with_notifications");
		  	}
		}
	}

	@Override
	public void sendPageViewEvent(boolean isBack) {
        TrackingManager.trackPageView("symbol/price?" + mSlug, mSASource, isBack);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		sendPageViewEvent(false);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Saved here so onStart can restore it when the fragment returns with its content still
		// held.
		savePosition();
	}
	
	private void fillMixedList() {
		// Rebuilds the whole adapter from mContentList, which also drops any loader row shown
		// before.
		mAdapter.clear();
		if (mContentList.size() > 0) {
			mAdapter.addAll(mContentList);
			// A cursor means more pages may exist, so the loader row goes back at the bottom and
			// paging is re-enabled.
			if (mLastPublishOn > 0){
				addLoader();
				mPageIsLoading = false;
			}
		} else {
			// getString needs an attached fragment; when detached the adapter is simply left
			// empty.
			if (isAdded()) mAdapter.add(new ErrorMsg(getString(R.string.no_content_items)));
		}
	}
	
	@Override
	public void onResponse(ArrayList<?> values) {
		// The loader row is removed before fillMixedList decides whether to add it back.
		removeLoader();
		showProgressBar(false);
		ArrayList<Content> list = new ArrayList<Content>();
		// Only Feed values are used; each contributes its articles and then its mcs, before
		// sorting mixes them.
		for (Object feed: values) {
			if (feed instanceof Feed) {
				list.addAll(((Feed)feed).articles);
				list.addAll(((Feed)feed).mcs);
			}
		}
		// Sorted by Content's natural order, then truncated below.
		Collections.sort(list);

		// Keeps at most PER_PAGE items of this response: 45 sorted items add the first 30, 10
		// items add all 10.
		mContentList.addAll(list.subList(0, Math.min(PER_PAGE, list.size())));
		// The cursor is the publishOn of the last item held overall; an empty response sets it to
		// 0, which stops paging.
		mLastPublishOn = list.size() > 0 ? mContentList.get(mContentList.size()-1).publishOn : 0;
		fillMixedList();
	}

	/**
	 * @return whether content items are already loaded
	 */
	private boolean isDataLoaded() {
		return mContentList.size() > 0;
	}
	
	@Override
	public void onError() {
		// mPageIsLoading is left as it is, so after a failed page no further page is requested
		// until a successful response runs fillMixedList.
		showProgressBar(false);
		showServerErrorMsg("symbol/price");
		removeLoader();
	}
	

	private void refreshData(boolean force) {  
		showProgressBar(true);	
		// Held content is cleared before the request, so the next onResponse starts a fresh list
		// instead of appending to old pages.
		mContentList.clear();
		SymbolDataManager sdm = new SymbolDataManager(mActivity.getApplicationContext(), this , PER_PAGE);
		// Requests content for this slug alone; the second argument is 0 when forced and 120
		// otherwise, and the result comes back through onResponse or onError.
		sdm.getValueWithKeysInArray(new String[]{mSlug},force ? 0 : 120);

		if (ConnectionChangeReceiver.isOnline()){
		}
	}
		
	View.OnClickListener mOnClickOnTapToAddSymbolListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View tapToAddSymbolview) {
			((SymbolActivity)mActivity).addToPortfolioAction(tapToAddSymbolview);
		}
	};
	
	private void orientationLanscape() {
		((SymbolActivity)mActivity).hideActionBar();
		// Attaches the big chart container built in onCreateView; when switching, removeAllViews
		// runs first, since a view can have only one parent.
		mRootView.addView(mSymbolChartContainer);
		((TextView) mSymbolChartContainer.findViewById(R.id.symbol_name)).setText(mSlug.toUpperCase(Locale.getDefault()));
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((TextView) mSymbolChartContainer.findViewById(R.id.symbol_price)).setText(! Double.isNaN(last) ? "$" + String.valueOf(last) : "_._");
			}
		});
	
		
		// After 500 ms, clicks the first range button, but only on the first landscape entry;
		// later entries reattach the same container with its chart and selection. The click builds
		// its URL from the image view's width and height, which are only nonzero once the view has
		// been laid out.
		new Handler().postDelayed(new Runnable(){
			public void run() {
					if(buttonPosition == -1){
						buttonPosition = 0;
						mScaleButtons.get(buttonPosition).performClick();
					}
		    }
		}, 500);

	}
	
	public void orientationPortrait() {
		((CoreActivity) mActivity).showActionBar();
		// Attaches the header-plus-list view; the big chart container stays detached in portrait.
		mRootView.addView(mMixedTableView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Detaches whichever view was shown so the other can be added without a second parent.
		removeAllViews();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientationLanscape();
			TrackingManager.trackEvent("symbol/price", "rotate_landscape");
		} else {
			orientationPortrait();
			TrackingManager.trackEvent("symbol/price", "rotate_portrait");
		}
		if (ConnectionChangeReceiver.isOnline()){
		}
	}

	public void removeAllViews() {
		mRootView.removeAllViews();
	}
	
	View.OnClickListener mOnBigChartClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Clears a forced landscape lock and returns to portrait.
			setAsInForceRoatation(false);
		}
	};
	
	private View.OnClickListener mOnRangeButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View scaleButton) {
			// A tag equal to the current scale means that chart is already shown, so no reload or
			// tracking happens; the selection styling below still runs.
			if (!mScalePressedButton.equals(scaleButton.getTag())){
				LoadChartFromQuoteMedia((String)scaleButton.getTag(), mSymbolBigChart);
				TrackingManager.trackEvent("symbo_chart" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "_portrait" : "_landscape"), scaleButton.getTag() + "_clicked");
			}
			
			// Marks the pressed button bold with the selected background and resets all others;
			// ids equal list indices, as set in onCreateView.
			for(Button scaleBtn : mScaleButtons){
				if(scaleButton.getId() == scaleBtn.getId()){
					scaleBtn.setBackgroundResource(R.drawable.tab_selected);
					scaleBtn.setTypeface(Typeface.DEFAULT_BOLD);
				}else{
					scaleBtn.setBackgroundResource(R.drawable.chart_selector);
					scaleBtn.setTypeface(Typeface.DEFAULT);
				}
			}
		
			
			// The id is the button's index, so buttonPosition indexes mScaleButtons directly.
			buttonPosition = scaleButton.getId();
			
		}
	};
	
	@Override
	public void onNetworkIsBack() {
		Log.i(TAG, "SymbolFragment - onNetworkIsBack()");
		// Forced reload of the content list only; the quote views are not requested again here.
		refreshData(true);
	}
	
	/**
	 * @return the mIsInForceRoatation
	 */
	public boolean isInForceRoatation() {
		return mIsInForceRoatation;
	}

	/**
	 * @param isInLandscape the mIsInForceRoatation to set
	 */
	public void setAsInForceRoatation(boolean isInLandscape) {
		this.mIsInForceRoatation = isInLandscape;
		if (isInLandscape){
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			// Requesting portrait turns the screen back, then SENSOR lets the device's rotation
			// decide the orientation again.
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}
	
	/**
	 * Loads the QuoteMedia chart for the given scale into the image view.
	 * 
	 * @param scaleTag
	 * @param symbolChart
	 */
	private void LoadChartFromQuoteMedia(String scaleTag, ImageView symbolChart) {
		// Remember the selected scale
		mScalePressedButton = scaleTag;
		// Width and height read here are 0 if the view has not been laid out yet, and those values
		// go straight into the URL.
		Log.d("w", symbolChart.getHeight() + "    " + symbolChart.getWidth());
		// Build chart url
		String bitmapUrl = (new StringBuilder(mActivity.getString(R.string.chart_url) + "webmasterId=500&symbol=")).append(mSlug)
				.append("&chscale=").append(mScalePressedButton).append("&chdon=off")
				.append("&snap=true")
				.append("&chtype=AreaChart")
				.append("&chwid=").append(symbolChart.getWidth()) // WIDTH
				.append("&chhig=").append(symbolChart.getHeight()) // HEIGHT
				.append("&chfill=e6f0f6&chfill2=e6f0f4") // BACKGROUND COLORS TOP
															// AND BOTTOM
				.append("&chmrg=")
				.append(String.valueOf(GUI.dpToPx(mActivity.getBaseContext(), 4))) // MARGIN
				.append("&chfrmon=false")
				.append("&chton=off")
				.append("&chfnts=").append(String.valueOf((int) (GUI.getScreenHeight(mActivity)+GUI.getScreenWidth(mActivity)) / (int)80)).append("&chcon=off")
				.append("&chbdr=d6d6d6") // chart border line color
				.append("&&chxyc=000000") // AXIS TITLE COLOR
				.append("&chfnt=Roboto") // FONT FAMILY
				.append("&chbgch=ffffff").append("&chpcon=on")
				.append("&chln=7fabc8%27+ord")
				.toString();

		// Loads without cache, so each scale switch fetches a fresh chart. The font parameter is
		// (screenHeight + screenWidth) / 80 in integer math, so 1920 + 1080 gives 37.
		SAImageLoader.loadImageWithoutCache(symbolChart, bitmapUrl);

	}

	/**
	 * Add a {@link ListLoader} item to the list.
	 */
	public void addLoader() {
		// Removing first guarantees a single loader row, always at the end of the list.
		if (loaderAdded) {
			removeLoader();
		}
		mAdapter.add(mPaginationLoader);
		loaderAdded = true;
	}

	/**
	 * Remove the {@link ListLoader} from the list.
	 */
	public void removeLoader() {
		if (loaderAdded) {
			// The flag makes a second call a no-op instead of removing a row that is not there.
			mAdapter.remove(mPaginationLoader);
			loaderAdded = false;
		}
	}
	
	/**
	 * Loads the next page when the list scrolls near its end.
	 */
	private AbsListView.OnScrollListener mMixedScrollListener = new AbsListView.OnScrollListener() {
		
		/** Whether the mixed list event was sent. */
		boolean mMixedEventSent = false;
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onScrollStateChanged(final AbsListView view,final int scrollState) {			
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem,
		        final int visibleItemCount, final int totalItemCount) {
			/** Track that the mixed list was seen */
			if (!mMixedEventSent && ((firstVisibleItem + visibleItemCount) > 3)) {
				// The seen event is sent at most once per instance, once more than three rows have
				// been visible and the adapter is not empty.
				if (mAdapter.getCount() > 0){
					TrackingManager.trackEvent("symbol/price", "saw_mixed_list");
				}
				// Set even when the adapter was empty, so the event is not tried again later.
				mMixedEventSent = true;
	        }
			/* Load the next page near the end of the list */
			if (!mPageIsLoading
					&& (mLastPublishOn > 0)
					&& ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1))
					&& ((totalItemCount > 3) && (totalItemCount < LOAD_MORE_LIMIT))) {
				
				// Set before the request so further scroll callbacks fire no duplicate page
				// requests. Example: header, 30 items and loader give 32 rows, so loading starts
				// once firstVisibleItem + visibleItemCount reaches 31.
				mPageIsLoading = true;		
				SymbolDataManager sdm = new SymbolDataManager(mActivity.getApplicationContext(), SymbolFragment.this , PER_PAGE);
				sdm.configRetries(true,false);
  				// Passes mLastPublishOn as the cursor; onResponse then appends the new items to
  				// those already held.
  				sdm.getValueWithKeysInArray(new String[]{mSlug},120,mLastPublishOn);
  				TrackingManager.trackEvent("symbol/price", "show_more_items");
			}
		}
	};	
	
	/**
	 * The List state
	 */
	protected int mListSavedPosition = -1,mListSavedY = 0;

	/**
	 * Method that saves the list position
	 */
	public void savePosition() {
		// Save the list state
		mListSavedPosition = mListContainer.getFirstVisiblePosition();
		// Pixel offset of the first visible row's top edge, negative when it is partly scrolled
		// off; 0 when the list has no children.
		View v = mListContainer.getChildAt(0);
		mListSavedY = (v == null) ? 0 : v.getTop();
	}

	/**
	 * Restores the current state of the list
	 */
	public void restorePosition() {
		// Restore list state
		if (mListSavedPosition != -1) {
			mListContainer.setSelectionFromTop(mListSavedPosition, mListSavedY);
			// Reset to -1 after use, so a later onStart without a new save does not jump back.
			mListSavedPosition = -1;
		}
	}
	
	/**
	 * The <code>OnPageChangeListener</code> class to track of pager pages
	 */
	ViewPager.OnPageChangeListener mChartChangeListener = new ViewPager.OnPageChangeListener() {

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageSelected(int position) {
			// The position indexes chartScales, so page 0 reports 1d although its tab reads Today.
			TrackingManager.trackEvent("symbo_chart" + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? "_portrait" : "_landscape"), chartScales[position] + "_clicked");
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {			
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
}
