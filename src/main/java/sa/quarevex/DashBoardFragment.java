/*
 * Shows a scrolling list of feed rows (articles, market-current items, section headers, error
 * messages and a pagination loader row) for one dashboard key, and picks the data manager to ask
 * from the key's shape: a two-part "sector" key, a three-part portfolio key, the bookmarks kind,
 * or anything else. refreshData decides whether to load and with what TTL. The managers answer
 * through onResponse or onError, and onResponse fills the adapter and records the last item's
 * publish time so the scroll listener can request the next page from that time. When a FiltersKind
 * has several entries, a spinner in the list header lets the user pick one; the choice is stored
 * through CacheTable, and setNewFilter rebuilds the key and reloads. FiltersKind builds its titles
 * and keys from a string-array resource plus the current portfolio list, and the list position is
 * saved on stop and restored on start.
 */
package sa.quarevex;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import sa.ApplicationState;
import sa.alrevo.AppCoreActivity;
import sa.zenvatro.CacheTable;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.CacheData;
import sa.obtedex.ErrorMsg;
import sa.obtedex.IDataResponseEventListener;
import sa.obtedex.Section;
import sa.galralio.Article;
import sa.galralio.Content;
import sa.galralio.Feed;
import sa.galralio.ListLoader;
import sa.galralio.PortfolioSummery;
import sa.fragmentlisteners.INetworkIsBackListener;
import sa.welrolor.BookmarksManager;
import sa.welrolor.DashboardManager;
import sa.welrolor.SymbolDataManager;
import sa.welrolor.TrackingManager;
import sa.ui.adapter.DashboardListAdapter;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.UIUtils;

public class DashBoardFragment extends CoreFragment implements IDataResponseEventListener, INetworkIsBackListener {

    private static final String TAG = DashBoardFragment.class.getSimpleName().toString();

    /**
     * TTL passed to the managers for sector or portfolio loads and for every next-page request;
     * ARTICLE_TTL below is twice this, 120, and is used for the other keys.
     */
    private static int MC_TTL = 60;

    private static int ARTICLE_TTL = 2 * MC_TTL;

    /**
     * Page size handed to SymbolDataManager, and the total row count at which the scroll listener
     * stops paging and tracks the page end instead.
     */
    private static final int SECTOR_PER_PAGE = 30;
    private static final int SECTOR_LOAD_MORE_LIMIT = 300;

    /**
     * Key whose '/'-separated parts choose the load mode in refreshData; it is empty for
     * bookmarks.
     */
    private String mKey = "";
    private ArrayList<Feed> feeds = null;

    /**
     * Tracking source for events and page views: the key with ':' replaced by '/', or
     * "my_bookmarks" when no event argument was given.
     */
    private String eventSource = "";

    private DashboardListAdapter adapter;

    /**
     * Recomputed from mKey on each refreshData that passes its check, then read by onResponse and
     * the scroll listener to decide on paging.
     */
    private boolean mSectorMode = false;
    private boolean mPortfolioMode = false;

    private String mTitle;

    // Filter Spinner
    private FiltersKind mFiltersKind = null;
    private Spinner mFilterSpinner;
    private List<String> filterTitles;
    ArrayAdapter<String> dataAdapter;

    private String dashboardPvPrefix;

    /**
     * Publish time of the last market-current item, or of the last article when a feed has none,
     * taken from the last non-empty feed of the latest response; 0 means nothing to page from.
     */
    private long mLastPublishOn = 0;
    /**
     * True while a next-page request is in flight; it starts true so no paging happens before the
     * first sector or portfolio response clears it.
     */
    private boolean mPageIsLoading = true;
    /**
     * Set by refreshData so the next response replaces the adapter rows; next-page loads leave it
     * false, so their rows are appended.
     */
    private boolean mClearOnResponse = false;

    private boolean mIsBack = false;

    private ArrayList<?> responseData;

    /**
     * One loader row instance that addLoader and removeLoader move in and out of the adapter, with
     * loaderAdded recording whether it is currently there.
     */
    private ListLoader mPaginationLoader = new ListLoader();

    private ListView list;

    private boolean loaderAdded = false;

    /**
     * Resolves key, title and event source from the stored filter; a stored index past the end
     * falls back to 0, e.g. 4 keys and index 5 give index 0. Bookmarks has no resource array, so
     * it is skipped, and these values are only replaced in onCreate when arguments are present.
     */
    @SuppressWarnings("UnusedParameters")
    public DashBoardFragment(final FiltersKind type, Context context) {
        FiltersKind.refreshLists(context);
        this.mFiltersKind = type;

        if (!isBookmarks()) {
            int index = type.getFilter(context);
            if (index >= type.getKeys(context).length)
                index = 0;
            this.mKey = type.getKeys(context)[index];
            this.mTitle = type.getTitles(context)[index];
            this.eventSource = mKey.replace(':', '/');
        }
    }

    /**
     * Used by both factories and by the platform when it recreates the fragment; all state then
     * comes from the arguments read in onCreate.
     */
    public DashBoardFragment() {
        super();
    }

    /**
     * No "filter" argument is stored, so mFiltersKind stays null: onCreateView uses the plain
     * action bar and onResponse adds a section header per feed. Page views are prefixed with
     * "/dashboard/".
     */
    public static DashBoardFragment newInstance(final String key, final String title) {
        final DashBoardFragment newsfragment = new DashBoardFragment();

        Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("title", title);
        args.putString("pageViewPrefix", "/dashboard/");
        args.putString("event", key.replace(':', '/'));
        newsfragment.setArguments(args);

        return newsfragment;
    }

    /**
     * For Bookmarks no key, title or event is stored, so onCreate falls back to an empty key, the
     * bookmarked page title and "my_bookmarks". No page-view prefix is set, so page views use
     * eventSource alone.
     */
    public static DashBoardFragment newInstance(final FiltersKind filtersKind, Context context) {
        FiltersKind.refreshLists(context);

        final DashBoardFragment newsfragment = new DashBoardFragment();

        Bundle args = new Bundle();
        args.putParcelable("filter", filtersKind);
        if (filtersKind != FiltersKind.Bookmarks) {
            int index = filtersKind.getFilter(context);
            if (index >= filtersKind.getKeys(context).length)
                index = 0;
            args.putString("key", filtersKind.getKeys(context)[index]);
            args.putString("title", filtersKind.getTitles(context)[index]);
            args.putString("event", filtersKind.getKeys(context)[index].replace(':', '/'));
        }

        newsfragment.setArguments(args);

        return newsfragment;
    }

    public boolean isTopNewsView() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field is only overwritten when arguments exist, and each missing entry gets its own
        // default.
        if (getArguments() != null && !getArguments().isEmpty()) {
            this.mKey = getArguments().containsKey("key") ? getArguments().getString("key") : "";
            this.mTitle = getArguments().containsKey("title") ? getArguments().getString("title") : getString(R.string.bookmarked_page_title);
            this.dashboardPvPrefix = getArguments().containsKey("pageViewPrefix") ? getArguments().getString("pageViewPrefix") : null;
            this.eventSource = getArguments().containsKey("event") ? getArguments().getString("event") : "my_bookmarks";
            // Unparcelling goes through FiltersKind.CREATOR, which hands back the shared static
            // instance for known names, so the == checks in isNews, isArticles and isBookmarks
            // still hold after recreation.
            this.mFiltersKind = getArguments().containsKey("filter") ? (FiltersKind) getArguments().getParcelable("filter") : null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.dashboard_layout, container, false);

        adapter = new DashboardListAdapter(mActivity);

        // Init the list view
        list = (ListView) rootView.findViewById(R.id.uitable_listview);

        adapter.setTableTitle(mTitle);

        // The spinner header is only used when the kind has more than one key; loadArray yields
        // exactly one entry when its resource array has one, and that case takes the plain action
        // bar below.
        if (mFiltersKind != null && !isBookmarks() && mFiltersKind.getKeys(mActivity).length != 1) {

            actionBarView = (FrameLayout) inflater.inflate(R.layout.dashboard_actionbar_filters, null);
            setActionBarTitle(mTitle);
            // ListView on older platform versions only accepts header views added before
            // setAdapter, so the header goes in first in both branches.
            list.addHeaderView(actionBarView);

            list.setAdapter(adapter);
            DrawFilterSpinner();

        } else {

            actionBarView = (FrameLayout) inflater.inflate(R.layout.dashboard_actionbar, null);
            setActionBarTitle(mTitle);
            list.addHeaderView(actionBarView);

            list.setAdapter(adapter);
        }

        // title
        if (mTitle != null && mTitle.length() > 0) {
            ((TextView) getActionBar().findViewById(R.id.title)).setText(mTitle);
        }

        // refresh
        getActionBar().findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            // Clearing the adapter first makes the forced reload start from an empty list;
            // refreshData(true) bypasses isRefreshNotNeeded and uses TTL 0.
            @SuppressWarnings("UnusedParameters")
            public void onClick(View v) {
                // track event
                TrackingManager.trackEvent(eventSource, "refresh_button_clicked");

                // remove old data
                adapter.clear();

                // refresh
                refreshData(true);
            }
        });

        // search
        getActionBar().findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("UnusedParameters")
            public void onClick(View v) {
                ((AppCoreActivity)mActivity).openSearchActivity();
            }
        });

        // menu
        if (!ApplicationState.isDeviceHasPermanentMenuKey()) {
            // The in-app menu button is only shown on devices without a permanent menu key.
            getActionBar().findViewById(R.id.openMenuApp).setVisibility(View.VISIBLE);
            getActionBar().findViewById(R.id.openMenuApp).setOnClickListener(new View.OnClickListener() {
                @SuppressWarnings("UnusedParameters")
                public void onClick(View v) {
                    ((AppCoreActivity) mActivity).openMenu();
                }
            });
        }

        return rootView;
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart() - DashBoardFragment");
        super.onStart();

        // Restore the position
        if (feeds != null && feeds.size() > 0) {
            // feeds is only non-null after a visible response, so the first start has nothing to
            // restore.
            restorePosition();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume() - DashBoardFragment");

        // isRefreshNotNeeded, checked inside refreshData, may turn this unforced reload into a
        // no-op.
        refreshData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Only the spinner variant reacts here: it re-syncs the spinner with the current portfolio
        // list, reloads if needed and reports a page view that is not a back navigation.
        if (isVisibleToUser && mFilterSpinner != null) {
            RefreshFilterSpinner();
            refreshData(false);
            mIsBack = false;
            sendPageViewEvent(mIsBack);
            TrackingManager.trackEvent("actionbar_tabs", isNews() ? "news" : "analysis");
        }
    }

    @Override
    public void sendPageViewEvent(boolean mIsBack) {
        this.mIsBack = mIsBack;
        // For example, the prefix "/dashboard/" plus an eventSource gives "/dashboard/" followed
        // by that source; with no prefix the source is sent alone.
        TrackingManager.trackPageView(dashboardPvPrefix != null ? (dashboardPvPrefix + eventSource) : eventSource, null, mIsBack);

    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the scroll position so onStart can restore it after the fragment comes back.
        savePosition();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(ArrayList<?> values) {
        // A response that arrives while the fragment is not visible is dropped whole, so the
        // loader row and the detached scroll listener stay as refreshData left them.
        if (isVisible()) {
            feeds = new ArrayList<Feed>();

            ArrayList<?> responseData = values;

            // Clears only once per refreshData, so later next-page responses append to the rows
            // already shown.
            if (mClearOnResponse) {
                adapter.clear();
                mClearOnResponse = false;
            }

            // zero the time
            mLastPublishOn = 0;

            final int len = values.size();
            for (int i = 0; i < len; i++) {
                // Every value is cast to Feed; the managers used in this class deliver lists of
                // Feed.
                final Feed feed = (Feed) values.get(i);

                feeds.add(feed);
                if (isNews()) {
                    for (final Content content : feed.mcs) {
                        content.setPreviewFormat(Content.PreviewFormat.Feed);
                    }
                }

                // section
                if (mFiltersKind == null) {
                    // Section headers are only added for the key-based variant created without a
                    // filter kind.
                    adapter.add(new Section(feed.section).convertTitle());
                }

                // articles
                if (isBookmarks()) {
                    // Only bookmark rows are made swipeable.
                    for (final Article article : feed.articles) {
                        article.setSwipeEnable();
                    }
                }

                adapter.addAll(feed.articles);

                // mcs
                adapter.addAll(feed.mcs);


                // Market-current items win over articles when picking the cursor: feed A with mcs
                // at t1, t2 and an empty feed B leaves t2, because empty feeds do not overwrite
                // it.
                if (!feed.mcs.isEmpty()) {
                    mLastPublishOn = feed.mcs.get(feed.mcs.size() - 1).publishOn;
                } else if (!feed.articles.isEmpty()) {
                    mLastPublishOn = feed.articles.get(feed.articles.size() - 1).publishOn;
                }
            }

            // Removed first so it is only re-added at the end when more pages may follow.
            removeLoader();

            // The empty state is shown when nothing came back and the list is empty, or whenever
            // the device is offline; offline, the existing rows are kept and the message is
            // appended after them.
            if ((mLastPublishOn == 0 && responseData.isEmpty() && adapter.isEmpty()) || !ConnectionChangeReceiver.isOnline()) {
                if (ConnectionChangeReceiver.isOnline()) {
                    adapter.clear();
                }

                // isAdded guards getString, which needs the fragment to be attached.
                if(isAdded() && isBookmarks()) {
                    adapter.add(new ErrorMsg(getString(R.string.no_bookmarked_items)));
                } else if(isAdded()) {
                    adapter.add(new ErrorMsg(getString(R.string.no_content_items)));
                }

            } else if (mSectorMode || mPortfolioMode ) {
                // With content in a paged mode, the loader row goes back at the end as the "more"
                // indicator, and clearing mPageIsLoading lets the scroll listener request the next
                // page.
                addLoader();
                mPageIsLoading = false;
            }

            // Reattached here because refreshData detaches it while a reload is pending.
            list.setOnScrollListener(mEndScrollListener);

            // A null view makes the listener reset its counters and threshold when this fragment's
            // menu is visible.
            mEndScrollListener.onScrollStateChanged(null,0);

            showProgressBar(false);
        }

    }

    @Override
    public void onError() {
        showServerErrorMsg(eventSource);
        removeLoader();
        // list stays null until onCreateView has run.
        if (list != null) {
            list.setOnScrollListener(mEndScrollListener);
        }
    }

    public boolean isNews() {
        // These checks compare identity against the shared static instances, which CREATOR
        // preserves across parcelling.
        return this.mFiltersKind == FiltersKind.News;
    }

    public boolean isArticles() {
        return this.mFiltersKind == FiltersKind.Articles;
    }

    public boolean isBookmarks() {
        return this.mFiltersKind == FiltersKind.Bookmarks;
    }

    private void loadBookmarkedData(int TTL) {
        final BookmarksManager bm = new BookmarksManager(mActivity.getApplicationContext(), this);
        bm.configRetries(true, false);
        // refreshData always passes TTL 0 here, so bookmarks are never served under a cache TTL.
        bm.getValueWithKeysInArray(new String[]{"bookmarks"}, TTL);
    }

    private void loadSectorData(int TTL, long timePublishOn) {
        // For a key such as "sector/abc", parts[1] ("abc") is the id sent to the manager.
        final String[] parts = mKey.split("/");

        final SymbolDataManager sm = new SymbolDataManager(mActivity.getApplicationContext(), this, DashBoardFragment.SECTOR_PER_PAGE);
        sm.setFeedKind(SymbolDataManager.FeedFilter.Sectors);

        // A positive time means a next-page request starting at that publish time; retries are
        // configured only for those, not for the first page.
        if(timePublishOn > 0) {
            sm.configRetries(true, false);
        }

        sm.getValueWithKeysInArray(new String[]{parts[1]}, TTL, timePublishOn);
    }

    /**
     * Portfolio keys built by loadArray look like "sector/mc/portfolio:all" or
     * "sector/ar/portfolio:7"; the kind decides between market currents and articles.
     */
    private void loadPortfolioData(int TTL, long timePublishOn) {
        String[] slugs = null;
        final String[] parts = mKey.split("/");
        final SymbolDataManager sm = new SymbolDataManager(mActivity.getApplicationContext(), this, DashBoardFragment.SECTOR_PER_PAGE);
        SymbolDataManager.FeedFilter filter = null;
        if (isNews()) {
            filter = SymbolDataManager.FeedFilter.MarketCurrents;
        }

        if (isArticles()) {
            filter = SymbolDataManager.FeedFilter.Articles;
        }

        if (mKey.endsWith("portfolio:all")) {
            slugs = PortfoliosDataObject.getAllPortfoliosSymbols();
        } else if (mKey.contains("portfolio:")) {
            // parts[2] is "portfolio:7" in the example, and the text after ':' is parsed as the
            // portfolio id, 7.
            int portfolioID = Integer.parseInt(StringUtils.substringAfter(parts[2], ":"));
            slugs = PortfoliosDataObject.getInstance().getPortfolioByID(portfolioID).getSlugs();
            // An empty portfolio is handled locally without a request: list cleared, loader and
            // progress removed, and an error row shown. The toast uses the spinner title after ":
            // ", e.g. "Portfolio: Growth" gives "Growth", and only appears when this page's menu
            // is visible.
            if (slugs.length == 0) {
                adapter.clear();

                if (isMenuVisible()) {
                    Toast.makeText(mActivity, getString(R.string.pr_empty_mc, StringUtils.substringAfter(mFilterSpinner.getSelectedItem().toString(), ": ")), Toast.LENGTH_SHORT).show();
                }
                showProgressBar(false);
                removeLoader();
                adapter.add(new ErrorMsg(getString(R.string.no_content_items)));
                return;
            }
        }
        // Kinds other than News and Articles leave the filter null, so no request is sent.
        if (filter != null) {
            sm.setFeedKind(filter);
            if(timePublishOn > 0) {
                sm.configRetries(true, false);
            }
            sm.getValueWithKeysInArray(slugs, TTL, timePublishOn);
        }
    }

    /**
     * Skips when no refresh is needed and none is forced, and always before the list view exists.
     */
    public void refreshData(boolean isForceRef) {
        Log.i(TAG, "DashboardFragment - refreshData()");

        long currentTime = System.currentTimeMillis();

        if ((!isRefreshNotNeeded(currentTime) || isForceRef) && list != null) {
            // Detaching the scroll listener stops paging requests from firing while the reload is
            // pending; onResponse or onError reattaches it.
            list.setOnScrollListener(null);

            mClearOnResponse = true;

            addLoader();

            int ttl;
            // "sector/abc" has 2 parts starting with "sector", giving sector mode;
            // "sector/mc/portfolio:all" has 3 parts whose third contains "portfolio", giving
            // portfolio mode; other keys go to bookmarks or DashboardManager.
            String[] parts = mKey.split("/");

            // sector / portfolio mode
            mSectorMode = parts.length == 2 && parts[0].equals("sector");
            mPortfolioMode = (parts.length == 3 && parts[2].contains("portfolio"));

            // A forced load uses TTL 0, paged modes use MC_TTL (60) and everything else
            // ARTICLE_TTL (120).
            if (isForceRef) {
                ttl = 0;
            } else if(mSectorMode || mPortfolioMode){
                ttl = MC_TTL;
            } else {
                ttl = ARTICLE_TTL;
            }

            if (mSectorMode) {
                loadSectorData(ttl, 0);
            } else if (mPortfolioMode) {
                loadPortfolioData(ttl, 0);
            } else if (isBookmarks()) {
                loadBookmarkedData(0);
            } else {
                final DashboardManager dm = new DashboardManager(mActivity.getApplicationContext(), this);
                dm.getValueWithKeysInArray(new String[]{mKey}, ttl);
            }
        }
    }

    /**
    * Filter section
    */

    private void DrawFilterSpinner() {

        if (mFiltersKind != null) {
            mFilterSpinner = (Spinner) getActionBar().findViewById(R.id.filterSpinner);

            UIUtils.setSpinnerWidth(mFilterSpinner, mActivity);
            
            // A mutable copy, so RefreshFilterSpinner can replace its contents in place and notify
            // the same adapter.
            filterTitles = new ArrayList<String>(Arrays.asList(mFiltersKind.getTitles(mActivity)));
            dataAdapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, filterTitles);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mFilterSpinner.setAdapter(dataAdapter);

            //Implement touch listner - React on actual hit
            mFilterSpinner.setOnTouchListener(mOnFilterItemTouch);

            mFilterSpinner.setOnItemSelectedListener(mOnFilterItemClickListener);
        }
    }

    private void RefreshFilterSpinner() {
        mFiltersKind.getFilter(mActivity);

        //Get current selected item name and post selection
        String currentFilterName = (String) mFilterSpinner.getSelectedItem();

        FiltersKind.refreshLists(mActivity);

        List<String> titles = Arrays.asList(mFiltersKind.getTitles(mActivity));
        // If the title moved, for example after portfolios were added ahead of it, its new index
        // is selected; if it is gone, the first entry is selected. Either change fires
        // onItemSelected, which stores the filter and reloads.
        if (titles.contains(currentFilterName) && titles.indexOf(currentFilterName) != mFilterSpinner.getSelectedItemPosition()) {
            mFilterSpinner.setSelection(titles.indexOf(currentFilterName));//position in adapter has changed
        } else if (!titles.contains(currentFilterName)) {
            mFilterSpinner.setSelection(0);
        }

        filterTitles.clear();
        filterTitles.addAll(titles);
        dataAdapter.notifyDataSetChanged();
    }

	
	/*
     * Tracks when the user touches the filter spinner to open the list.
	 */

    View.OnTouchListener mOnFilterItemTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // track event
                TrackingManager.trackEvent(eventSource, "category_list_shown");
            }
            // Returning false leaves the touch to the spinner, so it still opens its list.
            return false;
        }
    };

    AdapterView.OnItemSelectedListener mOnFilterItemClickListener = new AdapterView.OnItemSelectedListener() {
        // The first onItemSelected call comes from setting up the adapter, not from the user; it
        // only moves the selection to the stored or default filter without saving, and later calls
        // store the choice and reload.
        boolean initializedView = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (!initializedView) {
                int initialFilterIndex = 0;
                CacheData currentFilter = mFiltersKind.getCachedFilter(mActivity);
                // A stored filter wins; otherwise PORTFOLIO and TECH apps pick a title by text,
                // and any other app type keeps index 0.
                if (currentFilter != null) {
                    initialFilterIndex = mFiltersKind.getFilter(mActivity);
                } else {
                    switch (ApplicationState.appType) {
                        case PORTFOLIO:
                            if (isNews()) {
                                initialFilterIndex = filterTitles.indexOf("Top News");
                            } else if (isArticles()) {
                                initialFilterIndex = filterTitles.indexOf("Top Ideas");
                            }
                            break;
                        case TECH:
                            if (isNews()) {
                                initialFilterIndex = filterTitles.indexOf("Latest Tech News");
                            } else if (isArticles()) {
                                initialFilterIndex = filterTitles.indexOf("Latest Tech Analysis");
                            }
                            break;
                    }
                }
                initializedView = true;
                mFilterSpinner.setSelection(initialFilterIndex);
            } else {
                // The title, not the index, is stored, and getFilter maps it back by matching
                // text, so the choice survives portfolio entries shifting positions.
                mFiltersKind.setFilter(mActivity, filterTitles.get(position));
                setNewFilter();
                // Page views and the change event are only reported when this fragment's menu is
                // visible.
                if (isMenuVisible()) {
                    sendPageViewEvent(false);

                    // track event
                    TrackingManager.trackEvent(eventSource, "category_changed");
                }
            }
            UIUtils.setSpinnerWidth(mFilterSpinner, mActivity);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Derives key, title and event source from the stored filter, with the same out-of-range
     * fallback to 0 as the constructor, then clears the rows and forces a reload.
     */
    public void setNewFilter() {
        int index = mFiltersKind.getFilter(mActivity);

        FiltersKind.refreshLists(mActivity);

        if (index >= mFiltersKind.getKeys(mActivity).length)
            index = 0;

        this.mKey = mFiltersKind.getKeys(mActivity)[index];
        this.mTitle = mFiltersKind.getTitles(mActivity)[index];
        this.eventSource = mKey.replace(':', '/');
        adapter.clear();
        refreshData(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UIUtils.setSpinnerWidth(mFilterSpinner, mActivity);
    }

    /**
     * Parcelable filter kind with three shared instances; titles and keys are loaded lazily and
     * rebuilt by refreshLists, and CREATOR maps known names back to these instances.
     */
    public static class FiltersKind implements Parcelable {
        public static final FiltersKind Articles = new FiltersKind(R.array.articles_filters, "articles");
        public static final FiltersKind News = new FiltersKind(R.array.news_filters, "news");
        public static final FiltersKind Bookmarks = new FiltersKind(0, "my_bookmarks");

        /**
         * Portfolio list shared by all kinds, replaced in refreshLists and read by loadArray.
         */
        private static ArrayList<PortfolioSummery> portfolios = new ArrayList<>();

        public String[] titles = null;
        public String[] keys = null;

        private static final String FILTERS_INDICATOR = "filters";

        public final int arrayID;
        public final String name;

        public FiltersKind(int arrayID, String name) {
            this.arrayID = arrayID;
            this.name = name;
        }

        /**
         * Reads fields in the same order writeToParcel writes them: name, arrayID, titles, keys.
         */
        public FiltersKind(Parcel in) {
            this.name = in.readString();
            this.arrayID = in.readInt();
            this.titles = in.createStringArray();
            this.keys = in.createStringArray();

        }

        public String[] getTitles(Context context) {
            if (titles == null) {
                loadArray(context);
            }
            return titles;
        }

        public String[] getKeys(Context context) {
            if (keys == null) {
                loadArray(context);
            }
            return keys;
        }

        public CacheData getCachedFilter(Context context) {
            return CacheTable.get(context, name, FILTERS_INDICATOR);
        }

        /**
         * Maps the stored title back to its position, e.g. a stored title matching entry 2 returns
         * 2; it returns 0 when nothing is stored or the title is no longer present.
         */
        public int getFilter(Context context) {
            CacheData currentFilter = CacheTable.get(context, name, FILTERS_INDICATOR);

            if (currentFilter != null) {
                String[] filterTitles = getTitles(context);
                for (int i = 0; i < filterTitles.length; i++) {
                    if (filterTitles[i].equals(currentFilter.value)) {
                        return i;
                    }
                }
                return 0;
            } else {
                return 0;
            }
        }

        public void setFilter(Context context, String filter) {
            // Stored under this kind's name in the "filters" table, so News and Articles remember
            // separate choices.
            CacheTable.set(context, new CacheData(name, filter, 0), FILTERS_INDICATOR);
        }

        /**
         * Each resource entry is a "title|key" pair. With n > 1 entries and p portfolios the
         * arrays hold n + p + 1 slots: e.g. n 3 and p 2 give resource entries at 0..2, "All
         * Portfolios" at 3 and portfolios at 4..5. A single-entry array gets no portfolio rows.
         */
        private void loadArray(Context context) {

            String[] arrayFilter = context.getResources().getStringArray(this.arrayID);
            String[] portfoliosFilter = new String[portfolios.size()];


            int arrIndex = 0, filterIndex = 0;

            String filter;
            // Portfolio keys are prefixed "sector/ar/" for articles and "sector/mc/" for every
            // other kind.
            if (name.equals("articles")) {
                filter = "sector/ar/";
            } else {
                filter = "sector/mc/";
            }

            if (arrayFilter.length == 1) {
                titles = new String[arrayFilter.length];
                keys = new String[arrayFilter.length];
            } else {
                titles = new String[arrayFilter.length + portfoliosFilter.length + 1];
                keys = new String[arrayFilter.length + portfoliosFilter.length + 1];
            }

            // The first entry is written before the loop, and the loop continues from index 1 in
            // both arrays.
            String[] parts = StringUtils.split(arrayFilter[filterIndex], '|');
            titles[arrIndex] = parts[0];
            keys[arrIndex] = parts[1];

            ++arrIndex;
            ++filterIndex;

            for (; filterIndex < arrayFilter.length; ++arrIndex, ++filterIndex) {
                parts = StringUtils.split(arrayFilter[filterIndex], '|');
                titles[arrIndex] = parts[0];
                keys[arrIndex] = parts[1];
            }
            if (arrayFilter.length != 1) {
                titles[arrIndex] = "All Portfolios";
                keys[arrIndex] = filter + "portfolio:all";
                ++arrIndex;

                // Each portfolio adds a "Portfolio: <name>" title and a key ending in its id,
                // matching the parsing in loadPortfolioData.
                for (int i = 0; i < portfoliosFilter.length; ++arrIndex, ++i) {
                    titles[arrIndex] = "Portfolio: " + portfolios.get(i).getName();
                    keys[arrIndex] = filter + "portfolio:" + portfolios.get(i).getID();
                }
            }
        }

        /**
         * getTitles and getKeys only load when their arrays are null, so this call is what brings
         * in new portfolios; it rebuilds Articles and News only.
         */
        public static void refreshLists(Context context) {
            portfolios = PortfoliosDataObject.getInstance().getPortfoliosSummery();

            FiltersKind.Articles.loadArray(context);
            FiltersKind.News.loadArray(context);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.arrayID);
            dest.writeStringArray(this.titles);
            dest.writeStringArray(this.keys);
        }

        public static final Creator<FiltersKind> CREATOR = new Creator<FiltersKind>() {

            @Override
            public FiltersKind createFromParcel(Parcel in) {
                // For a known name, the shared instance is returned and the parcelled arrays are
                // discarded; only an unknown name keeps the new object.
                FiltersKind kind = new FiltersKind(in);
                if (Articles.name.equals(kind.name)) {
                    return Articles;
                } else if (News.name.equals(kind.name)) {
                    return News;
                } else if (Bookmarks.name.equals(kind.name)) {
                    return Bookmarks;
                }
                return kind;
            }

            @Override
            public FiltersKind[] newArray(int size) {
                return new FiltersKind[size];
            }
        };
    }

    // Scroll end detector
    public AbsListView.OnScrollListener mEndScrollListener = new AbsListView.OnScrollListener() {

        // onScrollEndSent limits page-end tracking to once per reset; maxScrolledItem is the
        // highest visible index seen, and maxScrolledItemSent the last one reported.
        boolean onScrollEndSent = false;

        int maxScrolledItem = 0;

        int maxScrolledItemSent = 0;

        /**
         * Number of items before the end of the list at which the next page is requested
         */
        int itemNumberBeforeRefresh = isNews() ? 5 : 1;

        // Recomputes the threshold as well, because the field initializer runs when the fragment
        // is constructed, before onCreate sets mFiltersKind.
        public void initaializeScrollListener() {
            onScrollEndSent = false;

            maxScrolledItem = 0;

            maxScrolledItemSent = 0;

            itemNumberBeforeRefresh = isNews() ? 5 : 1;
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            if (isMenuVisible()) {
                if (view == null) {
                    initaializeScrollListener();
                }

                // Reports the deepest row reached once scrolling settles, and only when it is
                // deeper than the last report.
                if (scrollState == SCROLL_STATE_IDLE && maxScrolledItem > maxScrolledItemSent) {

                    if (!adapter.isEmpty()) {
                        TrackingManager.trackEvent(eventSource, "saw_list_item", "index", maxScrolledItem);
                    }

                    maxScrolledItemSent = maxScrolledItem;

                    if (onScrollEndSent || responseData == null || responseData.isEmpty()) {

                    } else {

                    }
                }

            }
        }

        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            if (isMenuVisible()) {

                // Pages when near the end: with news (threshold 5), 40 rows and rows 26..35
                // visible, 26 + 10 = 36 >= 35 triggers a load. It stops once the list reaches 300
                // rows, and a list of one row, the header alone, never pages.
                if ((mSectorMode || mPortfolioMode) &&
                        mLastPublishOn > 0 &&
                        (firstVisibleItem + visibleItemCount >= totalItemCount - itemNumberBeforeRefresh) &&
                        totalItemCount > 1 && totalItemCount < SECTOR_LOAD_MORE_LIMIT) {
                    // Blocks duplicate requests until onResponse clears the flag for the arriving
                    // page.
                    if (!mPageIsLoading) {
                        mPageIsLoading = true;
                        if (mSectorMode) {
                            loadSectorData(MC_TTL, mLastPublishOn);
                        } else if (mPortfolioMode) {
                            loadPortfolioData(MC_TTL, mLastPublishOn);
                        }

                        TrackingManager.trackEvent(eventSource, "show_more_items");
                    }
                } else if((totalItemCount >= SECTOR_LOAD_MORE_LIMIT || (firstVisibleItem + visibleItemCount == totalItemCount)) && (totalItemCount > 1) && !onScrollEndSent) {
                    // Reached at the limit or when the last row is visible outside paging: the
                    // page end is tracked once and the loader row is dropped.
                    TrackingManager.trackPageEnd(eventSource);

                    removeLoader();

                    onScrollEndSent = true;
                }

                // Tracks the deepest visible row; before the first report it forces an idle pass
                // so the initial screen is reported without a scroll gesture.
                if (firstVisibleItem + visibleItemCount - 1 > maxScrolledItem) {
                    maxScrolledItem = firstVisibleItem + visibleItemCount - 1;

                    if (maxScrolledItemSent == 0) {
                        onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                    }
                }
            }
        }
    };

    @Override
    public void onNetworkIsBack() {
        Log.i(TAG, "DashBoardFragment - onNetworkIsBack()");
        // A returning network forces a reload with TTL 0.
        refreshData(true);
    }

    /**
     * Re-adding after a removal keeps a single loader row, placed at the end of the list.
     */
    public void addLoader() {
        if (loaderAdded) { // this is to avoid double loader
            removeLoader();
        }
        adapter.add(mPaginationLoader);
        loaderAdded = true;
    }

    public void removeLoader() {
        if (loaderAdded) {
            adapter.remove(mPaginationLoader);
            loaderAdded = false;
        }
    }

    /**
     * ListView position save/restore section
     */

    protected int mListSavedPosition = -1;
    /**
     * A saved position of -1 means nothing to restore; the offset is the first child's top in
     * pixels, and 0 when the list has no children.
     */
    protected int mListSavedY = 0;

    public void savePosition() {
        mListSavedPosition = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        mListSavedY = (v == null) ? 0 : v.getTop();
    }

    /**
     * The saved position is applied once and then reset, so later starts do not jump back to it.
     */
    public void restorePosition() {
        if (list != null && mListSavedPosition != -1) {
            list.setSelectionFromTop(mListSavedPosition, mListSavedY);
            mListSavedPosition = -1;
        }
    }

}
