/*
 * Shows a swipeable list of articles and news items in a ViewPager, with a comment bar under it.
 * onCreate builds the list in one of three ways: from a JSON "content_list" extra, from state
 * saved in ApplicationState when the activity is recreated, or from a deep-link URL that
 * processIntent turns into a single item. With no list, the activity finishes.
 * ContentStatePagerAdapter makes one ContentFragment per position and records the live ones so
 * SAViewPager.getCurrentContentFragment can reach the visible page. Each page change updates the
 * title, the prev/next menu items, tracking, notifications and stored comments. Posting, liking
 * and replying go through CommentsManager, which reports back through the ICommentsListener
 * methods. Broadcast receivers are registered in onResume and unregistered in onPause, so they
 * only act while the activity is resumed.
 */
package sa.alrevo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sa.ApplicationState;
import sa.ContentAdManager;
import sa.zenvatro.CommentDataObject;
import sa.zenvatro.Messages;
import sa.garlelio.ICommentsListener;
import sa.galralio.Article;
import sa.galralio.Comment;
import sa.galralio.Content;
import sa.galralio.ContentAd;
import sa.galralio.MarketCurrent;
import sa.galralio.Message;
import sa.galralio.User;
import sa.quarevex.AddUserNameDialogFragment;
import sa.quarevex.CommentReplyFragment;
import sa.quarevex.CommentsFragment;
import sa.quarevex.ContentFragment;
import sa.quarevex.NotificationFragment;
import sa.welrolor.CommentsManager;
import sa.welrolor.TrackingManager;
import sa.ui.widget.GUI;
import sa.ui.widget.SAAdView;
import sa.ui.widget.SAWebView;
import sa.calnovan.ConnectionChangeReceiver;
import sa.calnovan.Settings;

/**
 * Listens to its own pager for page changes, and is passed to CommentsManager as the listener for
 * comment results.
 */
public class ContentActivity extends CoreActivity implements
        ViewPager.OnPageChangeListener, ICommentsListener {

    /**
     * The EXTRA_ constants below serve as broadcast action names for the receivers registered in
     * onResume, not as intent extras.
     */
    public static final String EXTRA_LIKE_COMMENT = "EXTRA_LIKE_COMMENT";

    public static final String EXTRA_REPLAY_COMMENT = "EXTRA_REPLAY_COMMENT";

    public static final String EXTRA_SHOW_COMMENTS = "EXTRA_SHOW_COMMENTS";

    public static final String EXTRA_COMMENTS_LAYOUT_VISIBILITY = "EXTRA_COMMENTS_LAYOUT_VISIBILITY";
    private static final String TAG = ContentActivity.class.getSimpleName();
    private final boolean enableAds = false;
    AddUserNameDialogFragment addUserNameDialogFrag;
    SAViewPager mViewPager;
    LinearLayout mCommentsLayout;
    ImageView mBtnPostComment;
    FrameLayout mCommentLoader;
    EditText mEtNewComment;
    /**
     * Static, so one value is shared by every instance of the activity; onPageScrolled sets it on
     * any scroll.
     */
    public static boolean mIsSwiped = false;
    ContentAdManager mContentAdManager;
    BroadcastReceiver mOnPageFinishedShowCommentsReciever;
    BroadcastReceiver mLikeCommentsReciever;
    BroadcastReceiver mReplayCommentsReciever;
    private SAAdView mStickyAdView;
    /**
     * Positions in mContentList where ads were inserted. It starts empty for a fresh list and is
     * restored along with the list on recreation.
     */
    private ArrayList<Integer> mAdsIndicesInContentList;
    private ContentStatePagerAdapter pagerAdapter;
    private int mLastOrientation;
    private boolean mSwiping = false;
    private CommentReplyFragment commentReplayFragment;
    private ArrayList<Content> mContentList;
    private boolean isCommentLayoutFocused;
    private Menu mMenu;
    /**
     * Last page handled by handlePageSelected; a selection of the same index is skipped there.
     */
    private int mPrevPage = 0;
    private boolean isRunningByIntent;
    /**
     * False when recreated from a saved bundle, so the first onPageSelected keeps the restored
     * comment draft; it is then set back to true so later page changes clear the draft.
     */
    private boolean mResetCommentTextOnPageSelected = true;
    private CommentsManager cManager;
    BroadcastReceiver mBroadcastReceiver;

    SAWebView.OnContentScrollVertically listener = new SAWebView.OnContentScrollVertically() {
        @Override
        public void onMove(boolean isDown) {
        }
    };



    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Redirects to setup when the user has no account set up (see checkUser) and the activity
        // was opened from a URI that lacks the app-index source query. getData() is read only
        // after getScheme() is known to be non-null.
        if (checkUser() && getIntent() != null && getIntent().getScheme() != null && !getIntent().getData().toString().contains("?source=google_app_index")) {
            TrackingManager.trackEvent("process_intent",
                    "error", "user not logedin");
            // This finishes the activity, so none of the layout below is built and mStickyAdView
            // stays null; onDestroy checks for that.
            closeOpenActivityGoToSetup(LogType.UNREGISTER);
        } else {
            setContentView(R.layout.content_activity_layout);
            // The sticky banner goes in at child index 0 of content_layout, so it sits above the
            // pager at full width.
            mStickyAdView = new SAAdView(this, SAAdView.AdType.STICKY_CONTENT_SMART_BANNER);
            LinearLayout contentLayout = (LinearLayout) findViewById(R.id.content_layout);
            contentLayout.addView(mStickyAdView, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            mResetCommentTextOnPageSelected = bundle == null;

            if (getIntent() != null && getIntent().hasExtra("content_title")) {
                setActionBarTitle(getIntent().getExtras().getString("content_title"));
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // For a recognised article or news link, this sets isRunningByIntent and fills
            // mContentList with one item through showArticle or showMarketCurrent.
            processIntent(getIntent());

            // The list extra is read only for launches that are not deep links, and only when the
            // extras actually hold "content_list".
            if (!isRunningByIntent
                    && getIntent() != null && getIntent().getExtras() != null
                    && !getIntent().getExtras().isEmpty()
                    && getIntent().hasExtra("content_list")) {

                if (bundle == null) {
                    JSONObject json = null;
                    JSONArray arr = null;

                    // Expected form is an object whose "data" array holds JSON strings. Each
                    // string parses to an object whose "type" is a content class's simple name;
                    // MarketCurrent entries also need "mcid".
                    String data = getIntent().getStringExtra("content_list");

                    try {
                        json = new JSONObject(data);
                        arr = json.getJSONArray("data");
                        // The list is created before the loop. A JSONException partway through
                        // therefore leaves the items parsed so far, while a failure on the outer
                        // object leaves mContentList null and the activity finishes below.
                        mContentList = new ArrayList<Content>();

                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject j = new JSONObject((String) arr.get(i));

                            // Entries of any other type are skipped silently.
                            if (j.getString("type").equals(
                                    Article.class.getSimpleName())) {
                                mContentList.add(new Article(j));
                            } else if (j.getString("type").equals(
                                    MarketCurrent.class.getSimpleName())) {
                                mContentList.add(new MarketCurrent(j
                                        .getString("mcid"), j));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("error", e.toString());
                    }
                    // A freshly parsed list has no inserted ads yet.
                    mAdsIndicesInContentList = new ArrayList<Integer>();
                } else {
                    // Reads back the map that onSaveInstanceState stored under TAG. The Content
                    // objects travel through ApplicationState rather than the Bundle.
                    HashMap<String, Object> savedState =
                            (HashMap<String, Object>) ApplicationState.restoreState(TAG);

                    mContentList = (ArrayList<Content>) savedState.get("content_list");
                    mAdsIndicesInContentList = (ArrayList<Integer>) savedState.get("ads_indices_in_content_list");
                }
            }
            // A link to no article or news item (or a sync link) leaves nothing to page through.
            if (mContentList == null) {
                finish();
                return;
            }

            // Must run before the pager is set up, because setCurrentItem can fire onPageSelected,
            // which clears mEtNewComment.
            prepareCommentsLayout();

            mViewPager = (SAViewPager) findViewById(R.id.pager);
            pagerAdapter = new ContentStatePagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(pagerAdapter);
            mViewPager.setOnPageChangeListener(this);
            // A start index past the end is clamped by ViewPager to the last page.
            mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));

            if (bundle == null) {
                mViewPager.setCurrentItem(getIntent().getIntExtra("index", 0));
            } else {
                // Written by onSaveInstanceState, so a recreated activity returns to the page that
                // was showing.
                int currPage = bundle.getInt("curr_page");
                mViewPager.setCurrentItem(currPage);
            }

            // Created only after the pager exists. The receivers and the post button reach
            // comments through this manager.
            cManager = new CommentsManager(this, this);

            mLastOrientation = GUI.getOrientation();

            // mPrevPage is still 0 only if handlePageSelected has not recorded another start page.
            // In that case the first page view is sent here, so it is neither lost nor sent twice.
            if (mPrevPage == 0) {
                sendPageViewEvent(false);
            }
            prepareCommentsLayout();
        }
    }

    /**
     * For each recorded ad position that still holds an Ad, replaces its HTML with a script tag
     * that loads a newly built request URL. Requires mContentAdManager to have been created by
     * prepareContentAdManager.
     */
    private void refreshLoadedAds() {
        for (int i = 0; i < mAdsIndicesInContentList.size(); ++i) {
            int contentIndex = mAdsIndicesInContentList.get(i);
            if (mContentList.get(contentIndex).getContentType() == Content.ContentType.Ad) {
                ContentAd contentAd = (ContentAd) mContentList.get(contentIndex);
                String requestUrl = mContentAdManager.buildRequestURL();
                String adHtmlString = "<script type=\"text/javascript\" src=\"" + requestUrl +
                        "\"></script>";
                contentAd.setAdHtml(adHtmlString);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The whole list and the ad positions go to ApplicationState keyed by TAG; only the
        // current page index goes into the Bundle.
        HashMap<String, Object> savedState = new HashMap<String, Object>();
        savedState.put("content_list", mContentList);
        savedState.put("ads_indices_in_content_list", mAdsIndicesInContentList);
        ApplicationState.saveState(TAG, savedState);
        outState.putInt("curr_page", mViewPager.getCurrentItem());
    }

    /**
     * Builds the manager whose callback places each received ad in the page list.
     */
    private void prepareContentAdManager() {
        mContentAdManager = new ContentAdManager(new ContentAdManager.IOnAdReceived() {
            @Override
            public void onAdReceived(ContentAd contentAd) {
                Settings settings = new Settings();
                // With ad-free enabled, received ads are dropped.
                if (settings.getAdFree()) {
                    return;
                }
                // Example: on page 2 of 5, getIndexForAd gives 3 and verifyNoNearAds checks
                // positions 2 to 4. If none is an Ad, the ad is inserted at 4, the position is
                // recorded and the adapter is told the count changed.
                int adIndex = getIndexForAd();
                boolean shouldAddAd = verifyNoNearAds(adIndex);
                if (shouldAddAd) {
                    mContentList.add(adIndex + 1, contentAd);
                    mAdsIndicesInContentList.add(adIndex + 1);
                    mViewPager.getAdapter().notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns the page after the current one, capped at the list size. Example: current 2 of 5
     * gives 3. Because the current page is at least 0, the result for a non-empty list is at least
     * 1.
     */
    private int getIndexForAd() {
        int currentIndex = mViewPager.getCurrentItem() + 1;
        while (currentIndex > mContentList.size()) {
            --currentIndex;
        }
        return currentIndex;
    }

    /**
     * Only the ad-free change action is handled. RECEIVER_NOT_EXPORTED keeps other apps from
     * delivering broadcasts to it.
     */
    private void prepareReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_ad_free_changed")) {
                    handleAdFreeChangedEvent(intent);
                }
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction("action_ad_free_changed");
        ContextCompat.registerReceiver(this, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Passes the broadcast's "content_id" and "content_type" extras to
     * CommentsManager.getComments.
     */
    public void prepareShowCommentsReciever() {
        mOnPageFinishedShowCommentsReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String contentId = intent.getStringExtra("content_id");
                final String type = intent.getStringExtra("content_type");
                cManager.getComments(contentId, type);
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction(EXTRA_SHOW_COMMENTS);
        ContextCompat.registerReceiver(this, mOnPageFinishedShowCommentsReciever, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Passes the comment "id" and the "is_liked" string on to CommentsManager unchanged.
     */
    public void prepareLikeCommentReciever() {
        mLikeCommentsReciever = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String id = intent.getStringExtra("id");
                final String isLiked = intent.getStringExtra("is_liked");
                cManager.setCommentAsLiked(id, isLiked);
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction(EXTRA_LIKE_COMMENT);
        ContextCompat.registerReceiver(this, mLikeCommentsReciever, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Opens the reply view for a comment given by id in the broadcast.
     */
    public void prepareReplayCommentReciever() {
        mReplayCommentsReciever = new BroadcastReceiver() {
            //region impl
            @Override
            public void onReceive(Context context, Intent intent) {
                final String id = intent.getStringExtra("id");
                // Scans every stored comment; a match calls commentReplied, which does nothing
                // while a reply view is already showing.
                for (Comment comment : CommentDataObject.getAllComments(context)) {
                    if (comment.id.equals(id)) commentReplied(comment);
                }
            }
            //endregion impl
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction(EXTRA_REPLAY_COMMENT);
        ContextCompat.registerReceiver(this, mReplayCommentsReciever, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Opens a reply view only when none is visible. The fragment is put over content_container
     * with a back-stack entry, so Back or handleAfterPostComment pops it. While it is visible, the
     * post button sends its parent id, so the next comment becomes a reply.
     */
    public void commentReplied(Comment comment) {
        if (commentReplayFragment == null || !commentReplayFragment.isVisible()) {
            commentReplayFragment = CommentReplyFragment.newInstance(comment);
            mViewPager.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.activity_enter_from_bottom, R.anim.activity_exit_from_bottom, R.anim.activity_enter_from_bottom, R.anim.activity_exit_from_bottom)
                    .add(R.id.content_container, commentReplayFragment, commentReplayFragment.getClass().getSimpleName())
                    .addToBackStack(commentReplayFragment.getClass().toString()).commit();
            // The comment bar is forced visible, and the prev/next items are hidden while
            // replying; onBackPressed puts them back.
            findViewById(R.id.commentsLayout).setVisibility(View.VISIBLE);
            mEtNewComment.requestFocus();
            setActionBarTitle("Reply");
            hideNextNavigationAction();
            hidePrevNavigationAction();
            isCommentLayoutFocused = true;
            showKeyboard(mEtNewComment);
        }
    }

    public void commentLiked(String commentId, String isLiked) {
        cManager.setCommentAsLiked(commentId, isLiked);
    }

    /**
     * A true "extra_ad_free_changed" closes the activity. False or a missing extra leaves it open.
     */
    private void handleAdFreeChangedEvent(Intent intent) {
        final boolean enabled = intent.getBooleanExtra("extra_ad_free_changed", false);
        if (enabled) {
            finish();
        }
    }

    /**
     * Looks up the comment bar views and wires the post button and the input field.
     */
    private void prepareCommentsLayout() {
        mCommentsLayout = (LinearLayout) findViewById(R.id.commentsLayout);
        mBtnPostComment = (ImageView) findViewById(R.id.btnPostComment);
        mCommentLoader = (FrameLayout) findViewById(R.id.commentLoader);
        mEtNewComment = (EditText) findViewById(R.id.etNewComment);

        mBtnPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A user with no account set up is sent to setup instead of posting.
                if (checkUser()) {
                    closeAppCoreOpenSetup(LogType.UNREGISTER);
                } else {
                    // Offline, a 2000 ms toast is shown and nothing is sent.
                    if (!ConnectionChangeReceiver.isOnline()) {
                        SuperActivityToast
                                .create(ContentActivity.this,
                                        getString(R.string.internet_required_message),
                                        2000).show();
                        return;
                    }

                    ContentFragment contentFrag = mViewPager.getCurrentContentFragment();
                    // Content that is not an Article, an Ad included, is labelled "MarketCurrent".
                    // The parent id is set only while a reply view is visible; otherwise it is
                    // null, which posts a top-level comment.
                    cManager.addComment(
                            contentFrag.getContentId(),
                            contentFrag.getContentItem() instanceof Article ? "Article"
                                    : "MarketCurrent",
                            mEtNewComment.getText().toString(),
                            commentReplayFragment != null
                                    && commentReplayFragment.isVisible() ? commentReplayFragment.getParentIdComment()
                                    : null);
                    // Swaps the button for the loader and disables the input until addComments
                    // restores them.
                    handleCommentButtonVisibility(false);
                }
            }
        });
        mEtNewComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isCommentLayoutFocused = true;
            }
        });
    }

    /**
     * The button and the loader are always in opposite states, and the input is editable only
     * while the button shows.
     */
    private void handleCommentButtonVisibility(boolean isButtonVisible) {
        mBtnPostComment.setVisibility(isButtonVisible ? View.VISIBLE : View.GONE);
        mCommentLoader.setVisibility(!isButtonVisible ? View.VISIBLE : View.GONE);
        mEtNewComment.setEnabled(isButtonVisible);
    }

    /**
     * Plays the enter or exit animation at once but changes visibility only after 600 ms, so the
     * bar stays visible while the exit animation runs.
     */
    public void handleCommentsVisibilityEvent(final boolean visible) {
        mCommentsLayout.startAnimation(AnimationUtils.loadAnimation(ContentActivity.this,
                visible ? R.anim.activity_enter_from_bottom
                        : R.anim.activity_exit_from_bottom));
        new Handler()
                .postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mCommentsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                            }
                        }, 600);
    }

    /**
     * True after the input was clicked or a reply view was opened, or whenever the input holds any
     * text.
     */
    public boolean isCommentLayoutIsFocused() {
        return isCommentLayoutFocused
                || !mEtNewComment.getText().toString().matches("");
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs the page-selection logic each time the activity starts. handlePageSelected skips
        // the index if it equals mPrevPage, but the draft reset and comment loading still run.
        onUserInteraction();
        onPageSelected(mViewPager.getCurrentItem());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every receiver is registered on each resume and unregistered in onPause, so
        // registrations never pile up across resumes.
        prepareReceiver();
        prepareShowCommentsReciever();
        prepareLikeCommentReciever();
        prepareReplayCommentReciever();
        Settings setting = new Settings();
        // The sticky banner loads only when ad-free is off and the user is in the A/B group for
        // that ad type.
        if (!setting.getAdFree() &&
                setting.isIncludeInABTest(SAAdView.AdType.STICKY_CONTENT_SMART_BANNER)) {
            mStickyAdView.load(SAAdView.AnimType.ENTER_FROM_TOP);
        }
    }

    @Override
    protected void onPause() {
        // The ad view is paused before the superclass pause.
        mStickyAdView.pauseAdView();
        super.onPause();
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mOnPageFinishedShowCommentsReciever);
        unregisterReceiver(mLikeCommentsReciever);
        unregisterReceiver(mReplayCommentsReciever);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu()");
        // Kept so the navigation helpers can toggle items later.
        mMenu = menu;
        getMenuInflater().inflate(R.menu.content_actions, menu);

        // Prev is hidden on the first page and next on the last; a one-item list hides both.
        if (mViewPager.getCurrentItem() == 0) {
            hidePrevNavigationAction();
        }
        if (mViewPager.getCurrentItem() == mContentList.size() - 1) {
            hideNextNavigationAction();
        }
        super.onCreateOptionsMenu(menu);
        return true;
    }

    public void hidePrevNavigationAction() {
        // The check is needed because page selection can run from onCreate before the menu has
        // been created.
        if (mMenu != null) {
            mMenu.findItem(R.id.action_previous_item).setVisible(false);
        }
    }

    public void hideNextNavigationAction() {
        if (mMenu != null) {
            mMenu.findItem(R.id.action_next_item).setVisible(false);
        }
    }

    /**
     * Makes both the previous and next items visible again. A null menu is skipped.
     */
    public void showAllNavigationActions() {
        if (mMenu != null) {
            if (!mMenu.findItem(R.id.action_previous_item).isVisible()) {
                mMenu.findItem(R.id.action_previous_item).setVisible(true);
            }
            if (!mMenu.findItem(R.id.action_next_item).isVisible()) {
                mMenu.findItem(R.id.action_next_item).setVisible(true);
            }
        }
    }

    public void showPrevNavigationAction() {
        if (!mMenu.findItem(R.id.action_previous_item).isVisible()) {
            mMenu.findItem(R.id.action_previous_item).setVisible(true);
        }
    }

    public void showNextNavigationAction() {
        if (!mMenu.findItem(R.id.action_next_item).isVisible()) {
            mMenu.findItem(R.id.action_next_item).setVisible(true);
        }
    }

    /**
     * Marks as seen the first message whose id equals the content id, then stops.
     */
    private void updateNotifications(final String contentItemId) {
        final Message m[] = Messages.getInstance().list();

        for (final Message message : m) {
            if (contentItemId.equals(message.id)) {
                new NotificationFragment().seenContent(message.id);
                break;
            }
        }
    }

    /**
     * Clears the draft and hides the keyboard after 600 ms. If a fragment such as a reply or
     * comments view is stacked, it pops it through onBackPressed and returns true; otherwise it
     * returns false.
     */
    public boolean handleAfterPostComment() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtNewComment.setText("");
                hideKeyboard();
            }
        }, 600);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = true;

        switch (item.getItemId()) {
            // For Up, a user with no account set up goes to setup. If a stacked fragment was
            // popped, the case ends here; otherwise it falls through to default and the superclass
            // handles Up.
            case android.R.id.home:
                if (checkUser()) {
                    closeOpenActivityGoToSetup(LogType.UNREGISTER);
                }
                if (handleAfterPostComment()) {
                    break;
                }
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;
            case R.id.action_share:
                shareContent();
                break;
            case R.id.action_previous_item:
                setPreviousItem();
                break;
            case R.id.action_next_item:
                setNextItem();
                break;
        }
        return isHandled;
    }

    /**
     * ViewPager clamps the index to the adapter range, so at the first page the current page stays
     * put; the tracking event is still sent.
     */
    public void setPreviousItem() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
        TrackingManager.trackEvent("content_navigation", "prev");
    }

    /**
     * Also clamped by ViewPager at the last page, with the event still sent.
     */
    public void setNextItem() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
        TrackingManager.trackEvent("content_navigation", "next");
    }

    /**
     * Tracking labels an Article as "article"; every other type is labelled "currents/post".
     */
    public void shareContent() {
        mContentList.get(mViewPager.getCurrentItem()).share(this);
        TrackingManager.trackEvent(
                mContentList.get(mViewPager.getCurrentItem()) instanceof Article ? "article"
                        : "currents/post", "share_top");
    }

    public void disableShowActionBar() {
        mIsSwiped = true;
    }

    public void enableShowActionBar() {
        mIsSwiped = false;
    }

    public void setCommentAsLiked(final String commentId, final String isLiked) {
        cManager.setCommentAsLiked(commentId, isLiked);
    }

    /**
     * Returns false for a plain launch without a scheme. Any URI sets isRunningByIntent unless it
     * is a matching sync link.
     */
    private boolean processIntent(final Intent intent) {
        final String scheme = intent.getScheme();
        if (scheme != null) {
            String url = intent.getData().toString();
            Log.d(TAG, url);
            // A custom "sa" scheme is rewritten to http so the one pattern below handles both
            // forms.
            if (TextUtils.equals(scheme, "sa")) {
                url = TextUtils.replace(url,
                        new String[]{"sa://"}, new String[]{"http://"})
                        .toString();
            }

            // The host part depends on whether the configured base_url resource names a staging
            // host.
            final String base_url_ref = getString(R.string.base_url).contains(".staging") ? "staging.marketnews.example/"
                    : "marketnews.example/";
            // Matches an optional "m." prefix, then one path form. Group 1 is a mobile_sync token,
            // group 2 a currents/post number, group 3 a news number and group 4 an article number.
            final Pattern mcPattern = Pattern.compile("http://(?:m\\.)?"
                    + base_url_ref + "(?:mobile_sync/([^&#]+)|currents/post/([0-9]+)|news/([0-9]+)|article/([0-9]+))");
            final Matcher mcMatcher = mcPattern.matcher(url);
            // A URI that matches no form sets deep-link mode with no list, so onCreate finishes.
            if (!mcMatcher.find()) {
                isRunningByIntent = true;
                return true;
            }

            final String match_mcid = mcMatcher.group(2);
            // Example: a URL ending in news/42 sets group 3 to "42" and opens one MarketCurrent
            // with that id. A mobile_sync match fills none of groups 2 to 4, so deep-link mode
            // stays off.
            if (match_mcid != null
                    || mcMatcher.group(3) != null
                    || mcMatcher.group(4) != null) {
                isRunningByIntent = true;
                String id = mcMatcher.group(2);
                if (id == null) {
                    if (null == (id = mcMatcher.group(3))) {
                        if (null != (id = mcMatcher.group(4))) {
                            showArticle(id);
                        }
                    } else {
                        showMarketCurrent(id);
                    }
                } else {
                    showMarketCurrent(id);
                }
            }
            TrackingManager
                    .trackEvent("global_event",
                            "launched_from_browser");
            return true;
        }
        return false;
    }

    /**
     * True when the user is neither a sync user nor has a portfolio; callers treat that as not set
     * up.
     */
    private boolean checkUser() {
        return !User.getInstance().isSyncUser() && !User.getInstance().hasPortfolio();
    }

    /**
     * Opens setup, finishes this activity and clears deep-link mode.
     */
    private void closeOpenActivityGoToSetup(final LogType type) {
        closeAppCoreOpenSetup(type);
        finish();
        isRunningByIntent = false;
    }

    /**
     * In deep-link mode this builds a one-item list for the pager instead of opening another
     * screen through CoreActivity.
     */
    @Override
    public void showArticle(String article_id) {
        if (isRunningByIntent) {
            setActionBarTitle("Analysis");
            mContentList = new ArrayList<Content>();
            mContentList.add(new Article(article_id));
        } else {
            super.showArticle(article_id);
        }
    }

    /**
     * Same as showArticle, but for a single news item titled "News".
     */
    @Override
    public void showMarketCurrent(String current_id) {
        if (isRunningByIntent) {
            setActionBarTitle("News");
            mContentList = new ArrayList<Content>();
            mContentList.add(new MarketCurrent(current_id));
        } else {
            super.showMarketCurrent(current_id);
        }
    }

    /**
     * Opens the comments view as a stacked fragment through addFragment.
     */
    public void showComments(Object contentId) {
        addFragment(new CommentsFragment(contentId));
    }

    /**
     * Puts the fragment over content_container with a back-stack entry. The prev/next items are
     * hidden until onBackPressed restores them.
     */
    @Override
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.enter_from_right, R.anim.exit_from_left)
                .add(R.id.content_container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().toString()).commit();
        hidePrevNavigationAction();
        hideNextNavigationAction();
    }

    @Override
    public void onBackPressed() {

        // In deep-link mode this restoring step is skipped, and the superclass handles Back
        // directly.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && !isRunningByIntent) {

            // Restores the content title, the navigation items and the pager fade after a stacked
            // fragment closes. It also clears the draft.
            ContentFragment contentFrag = mViewPager.getCurrentContentFragment();
            Content content = contentFrag.getContentItem();
            setContentActionBarTitle(content);
            showAllNavigationActions();
            if (mViewPager.getCurrentItem() != 0) {
                showPrevNavigationAction();
            }
            if (mViewPager.getCurrentItem() != mContentList.size() - 1) {
                showNextNavigationAction();
            }
            mEtNewComment.setText("");
            mViewPager.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
        }
        // Set on every Back, before the superclass pops the stack or finishes.
        setResult(RESULT_OK);
        isCommentLayoutFocused = false;
        super.onBackPressed();
    }

    @Override
    @SuppressLint("InlinedApi")
    public void onPageScrollStateChanged(int state) {
        // Dragging marks a swipe so handlePageSelected tracks it as swipe_next or swipe_prev; idle
        // clears the mark.
        if (state == SAViewPager.SCROLL_STATE_DRAGGING) {
            Log.i(TAG, "onPageScrollStateChanged - SCROLL_STATE_DRAGGING");
            mSwiping = true;
        } else if (state == SAViewPager.SCROLL_STATE_SETTLING) {
            Log.i(TAG, "onPageScrollStateChanged - SCROLL_STATE_SETTLING");
        } else if (state == SAViewPager.SCROLL_STATE_IDLE) {
            Log.i(TAG, "onPageScrollStateChanged - SCROLL_STATE_IDLE");
            mSwiping = false;
            // On idle, drops the current page's layer type to none. getItem may have created that
            // page with a hardware layer.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mViewPager.getCurrentContentFragment().setLayerType(View.LAYER_TYPE_NONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.i(TAG, "onPageScrolled - page index = " + position);
        // Any scroll, by drag or by setCurrentItem, sets the shared mIsSwiped flag.
        disableShowActionBar();
    }

    /**
     * Tracks the page view for Articles and MarketCurrents only; Ads and other types send nothing.
     */
    public void sendPageViewEvent(boolean swiping) {
        final Content contentItem = mContentList.get(mViewPager
                .getCurrentItem());

        if (contentItem instanceof Article) {
            TrackingManager.trackArticlePageView((Article) contentItem, swiping);
        } else if (contentItem instanceof MarketCurrent) {
            TrackingManager.trackMcPageView((MarketCurrent) contentItem,
                    swiping);
        }
    }

    /**
     * Chooses the title by content type: "Transcript" or "Analysis" for Articles, "News" for
     * MarketCurrents, and no change for anything else.
     */
    public void setContentActionBarTitle(final Content content) {
        if (content instanceof Article) {
            if (((Article) content).isTranscript()) {
                setActionBarTitle("Transcript");
            } else {
                setActionBarTitle("Analysis");
            }
        } else if (content instanceof MarketCurrent) {
            setActionBarTitle("News");
        }
    }

    @Override
    public void onPageSelected(final int index) {
        // Title, navigation and tracking come first. Then the draft is reset, except on the first
        // selection after recreation, and stored comments load.
        handlePageSelected(index);
        if (mResetCommentTextOnPageSelected) {
            mEtNewComment.setText("");
        } else {
            mResetCommentTextOnPageSelected = true;
        }
        handleCommentsPresenting(index);
        Log.d("not in Background", "MainThread -" + Thread.currentThread().getId() + "\n" + System.currentTimeMillis());
        showActionBar();
    }

    /**
     * onPreExecute captures the current fragment and the content for index on the UI thread, and
     * doInBackground reads stored comments on a worker thread. If index is past the list, the
     * content is null; the resulting exception is caught and logged, and null is returned.
     */
    public void handleCommentsPresenting(final int index) {
        final AsyncTask<Void, Void, ArrayList<Comment>> entitiesAsyncTask = new AsyncTask<Void, Void, ArrayList<Comment>>() {
            ContentFragment contentFrag;
            Content content;

            @Override
            protected void onPreExecute() {
                contentFrag = mViewPager.getCurrentContentFragment();
                content = index < mContentList.size() ? mContentList.get(index) : null;
            }

            @Override
            protected ArrayList<Comment> doInBackground(Void... params) {
                ArrayList<Comment> comments = null;
                try {
                    Log.d("doInBackground", "Thread -" + Thread.currentThread().getId() + "\n" + System.currentTimeMillis());
                    comments = CommentDataObject.getCommentsByTopicId(content.getId(), content.getContentType(), ContentActivity.this);
                } catch (Exception e) {
                    Log.e(TAG, "Exception while buildEntityByKeys: " + e);
                }
                return comments;
            }

            @Override
            protected void onPostExecute(ArrayList<Comment> comments) {
                // Comments appear only when the list is non-empty. They go to the fragment that
                // was current when the task started.
                if ((contentFrag != null) && (comments != null) && (comments.size() > 0)) {
                    contentFrag.showComment(comments);
                }
            }
        };
        entitiesAsyncTask.execute();
    }

    /**
     * Runs only for a new index inside the list, and records it in mPrevPage at the end.
     */
    private void handlePageSelected(int index) {
        if (index != mPrevPage) {
            Log.i(TAG, "handlePageSelected - page index = " + index);
            if (index < mContentList.size()) {
                // Example with 3 items: index 0 hides prev, index 2 hides next and index 1 shows
                // both.
                if (index == 0) {
                    hidePrevNavigationAction();
                }
                if (index == mContentList.size() - 1) {
                    hideNextNavigationAction();
                }
                if (index != 0 && index != mContentList.size() - 1) {
                    showAllNavigationActions();
                }
                // Direction comes from comparing with the previous page: moving from 1 to 2 gives
                // "swipe_next".
                if (mSwiping) {
                    TrackingManager.trackEvent(
                            "content_navigation",
                            index > mPrevPage ? "swipe_next" : "swipe_prev");
                }
                // Title by type, including "Advertisement" for inserted ads.
                switch (mContentList.get(index).getContentType()) {
                    case Article:
                        if (((Article) mContentList.get(index)).isTranscript()) {
                            setActionBarTitle("Transcript");
                        } else {
                            setActionBarTitle("Analysis");
                        }
                        break;
                    case MC:
                        setActionBarTitle("News");
                        break;
                    case Ad:
                        setActionBarTitle("Advertisement");
                        break;
                    default:
                        setActionBarTitle("");
                        break;
                }
                sendPageViewEvent(false);

                updateNotifications(mContentList.get(index).getId());
                showActionBar();
                mPrevPage = index;
            }
        }
    }

    /**
     * Checks the default insert position from getIndexForAd.
     */
    private boolean verifyNoNearAds() {
        return verifyNoNearAds(getIndexForAd());
    }

    /**
     * Returns false if any item from adIndex-1 to adIndex+1 is an Ad; the top of that range is
     * capped at the last index. Example: adIndex 3 in a list of 5 checks 2, 3 and 4. The lowest
     * position checked is adIndex-1, which is at least 0 for indices from getIndexForAd.
     */
    private boolean verifyNoNearAds(int adIndex) {
        int startIndex = adIndex - 1;
        int endIndex = adIndex + 1;
        while (endIndex >= mContentList.size()) {
            --endIndex;
        }

        boolean shouldAddAd = true;

        for (int i = startIndex; i <= endIndex; ++i) {
            if (mContentList.get(i).getContentType() == Content.ContentType.Ad) {
                shouldAddAd = false;
                break;
            }
        }

        return shouldAddAd;
    }

    private void probRequestAd() {
        mContentAdManager.probRequestAd();
    }

    @Override
    public void setNumberOfComments(String id, int num) {
    }

    /**
     * Result of a post: the button and input are always restored and the message is shown in a
     * toast.
     */
    @Override
    public void addComments(String contentId, String comment, String parentId,
                            boolean success, String message) {
        handleCommentButtonVisibility(true);
        SuperActivityToast
                .create(this, message, 2000)
                .show();

        // On success, the current page reloads and any reply view is popped.
        if (success) {
            ContentFragment contentFrag = mViewPager.getCurrentContentFragment();
            contentFrag.RefreshContent();
            handleAfterPostComment();
        } else {
            // When the server says a user name is missing, a dialog asks for one. The dialog
            // reports back through addNewUserName.
            if (message.equals("user name is required")) {
                addUserNameDialogFrag = AddUserNameDialogFragment.newInstance(this, cManager, this);
                addUserNameDialogFrag.show(getSupportFragmentManager(),
                        "new_user_name_dialog");
            } else if (message
                    .equals("unconfirmed user")) {
            }
        }
    }

    /**
     * Shows the user's email in a confirmation message; OK just dismisses the dialog.
     */
    public void showConfirmationAlert() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.comment_confirmation_email_title)
                .setMessage(
                        getString(R.string.comment_confirmation_email_message,
                                User.getInstance().getUserEmail()))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Result of a like or dislike request that was sent through the two-string setCommentAsLiked.
     */
    @Override
    public void setCommentAsLiked(String id, boolean isLiked, boolean success,
                                  String message) {
        if (success) {
            SuperActivityToast
                    .create(this,
                            "comment " + id
                                    + (isLiked ? " LIKED" : " DISLIKED"),
                            2000).show();
        } else {
            SuperActivityToast.create(this, message,
                    2000).show();
        }
    }

    @Override
    public void editComment(String id, String message) {
    }

    @Override
    public void getComments(String contentId,
                            ArrayList<Comment> commentsArrayList) {
        // Reloads only when the visible page shows the content these comments belong to and its
        // fragment is attached.
        ContentFragment contentFrag = mViewPager.getCurrentContentFragment();
        if (contentFrag.getContentId().equals(contentId)) {
            if (contentFrag.isAdded()) {
                contentFrag.RefreshContent();
            }
        }
        SparseArray<ContentFragment> mFragmentsMap = pagerAdapter.mFragmentsMap;
    }

    /**
     * Shows the server message for a name change, and closes the dialog opened by addComments only
     * on success.
     */
    @Override
    public void addNewUserName(String nickname, boolean success, String message) {
        SuperActivityToast.create(this, message,
                2000).show();

        if (success) {
            addUserNameDialogFrag.closeDialog();
        }

    }

    public SAViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * A ViewPager that gives horizontal drags to an SAWebView in image scroll mode.
     */
    private static class SAViewPager extends ViewPager {
        public SAViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SAViewPager(Context context) {
            super(context);
        }

        @Override
        protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
            // Returning true tells ViewPager the child can scroll, so the drag pans the image
            // instead of changing pages.
            if (view instanceof SAWebView && ((SAWebView) view).isImgScrollMode()) {
                return true;
            }
            return super.canScroll(view, checkV, dx, x, y);
        }

        /**
         * Null when the current position has no instantiated fragment.
         */
        public ContentFragment getCurrentContentFragment() {
            return ((ContentStatePagerAdapter) getAdapter()).getFragmentByPosition(getCurrentItem());
        }
    }

    /**
     * Makes one ContentFragment per list position. It tracks the instantiated ones by position,
     * since FragmentStatePagerAdapter offers no lookup by position.
     */
    class ContentStatePagerAdapter extends FragmentStatePagerAdapter {

        // map for accessing ContentFragments by position
        SparseArray<ContentFragment> mFragmentsMap = new SparseArray<ContentFragment>();

        public ContentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Tied directly to mContentList, so inserting an ad changes the page count after
            // notifyDataSetChanged.
            return mContentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            boolean setLayerTypeHardwareOnViewCreation = false;
            // The hardware-layer flag is set only when no fragment is tracked, such as for the
            // first page built; onPageScrollStateChanged later resets the layer when idle.
            if (mFragmentsMap.size() == 0) {
                setLayerTypeHardwareOnViewCreation = true;
            }
            final ContentFragment contentFragment = ContentFragment.newInstance(mContentList.get(position), setLayerTypeHardwareOnViewCreation);
            return contentFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Recorded after the superclass returns the fragment, whether newly created or
            // restored.
            Object item = super.instantiateItem(container, position);
            mFragmentsMap.put(position, (ContentFragment) item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass destroys it, so lookups never return a destroyed page.
            mFragmentsMap.delete(position);
            super.destroyItem(container, position, object);
        }

        public ContentFragment getFragmentByPosition(int pos) {
            return mFragmentsMap.get(pos);
        }
    }

    @Override
    public void onDestroy() {
        // Null only when onCreate sent the user to setup before the banner was built.
        if (mStickyAdView != null) {
            mStickyAdView.destroyAdView();
        }
        super.onDestroy();
    }
}
