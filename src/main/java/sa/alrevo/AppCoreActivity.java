/*
 * Hosts the home screen: a four-page pager for portfolio, news, articles and notifications under a
 * tab strip, plus a dismissible Google +1 promo banner. onCreate builds the pager before routing
 * the launch intent, and onNewIntent sends later intents through the same processIntent, which
 * picks a tab or opens content from the extras. onResume initializes the +1 button, checks push
 * registration, refreshes portfolios and registers a receiver that onPause unregisters. The +1
 * flow sets mIsPlusInProgress in onPlusOneClick, reads it in onActivityResult, and ends in
 * onAnimatePlusOneClosing, which collapses the banner and writes a cache entry under
 * Marketing.TAG.
 */
package sa.alrevo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.plus.PlusOneButton;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.List;

import sa.ApplicationState;
import sa.zenvatro.CacheTable;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.CacheData;
import sa.galralio.User;
import sa.quarevex.CoreFragment;
import sa.quarevex.DashBoardFragment;
import sa.quarevex.FragmentFactory;
import sa.quarevex.NotificationFragment;
import sa.quarevex.PortfolioFragment;
import sa.gcm.GCMIntentService;
import sa.oblara.ABTestManager;
import sa.oblara.Marketing;
import sa.welrolor.TrackingManager;
import sa.ui.adapter.FragmentViewPagerAdapter;
import sa.ui.widget.HomeViewPager;
import sa.calnovan.SAHttpClient;

public class AppCoreActivity extends CoreActivity implements PlusOneButton.OnPlusOneClickListener {

	public enum fragType {
		Tab, Menu, Inner
	}

	private HomeViewPager mHomeViewPager;
	public static String TAG = AppCoreActivity.class.getSimpleName();
	private PlusOneButton mPlusOneStandardButtonWithAnnotation;
	/**
	 * Set from processIntent's return in onCreate, and set directly in its push and
	 * clicked_more_latest_pro branches.
	 */
	public boolean isRunningByIntent = false;
	/**
	 * Used both by initialize() in onResume and by startActivityForResult in onPlusOneClick, so
	 * onActivityResult can tell the +1 result apart from others.
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 2;
	/** Whether the device is a tablet */
	public boolean isTablet;
	private FragmentViewPagerAdapter mPagerAdapter;
	/**
	 * Set when the +1 button is clicked; onActivityResult and onBackPressed clear it.
	 */
	private boolean mIsPlusInProgress;
	private PagerSlidingTabStrip mPageTabStrip;
	/**
	 * String resource ids of the tab titles in pager order; setTabSelected turns a resource id
	 * into a page index through this list.
	 */
	private ArrayList<Integer> tabsLabel;
	/**
	 * Static flag consumed once in onResume to send a page view for the visible tab, then reset.
	 */
	public static boolean _isFromContentActivity;

	/** Shows the Google +1 button when the plus-one action is broadcast */
	private BroadcastReceiver mPlusOneReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			showPlusOneButton();
		}
	};

	/** Called when activity has been created */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "AppCoreActivity - onCreate()");
		super.onCreate(savedInstanceState);

		// remember whether running on tablet or mobile
		isTablet = ApplicationState.isTablet();

		// The layout must be set before drawViewPager and the +1 lookups, since they find their
		// views in it.
		setContentView(R.layout.app_container);
		hideActionBar();
		ABTestManager.getInstance(this).getAllABTestToPerform();
		// Must run before processIntent, because setTabSelected needs tabsLabel and the pager to
		// exist.
		drawViewPager();

		// process the intent if needed
		isRunningByIntent = processIntent(getIntent());

		mPlusOneStandardButtonWithAnnotation = (PlusOneButton) findViewById(R.id.plus_one_button);
		mPlusOneStandardButtonWithAnnotation.setOnPlusOneClickListener(this);
		findViewById(R.id.close_icon).setOnClickListener(mOnClosePlusOneClickListener);
		showPlusOneButton();

		overridePendingTransition(R.anim.card_flip_right_in, R.anim.card_flip_right_out);
	}

	private void drawViewPager() {
		// Label order must match tabFragments below: index 0 portfolio, 1 tab_mc (News), 2 tab_ar
		// (Articles), 3 notifications.
		tabsLabel = new ArrayList<Integer>();
		tabsLabel.add(R.string.tab_portfolio);
		tabsLabel.add(R.string.tab_mc);
		tabsLabel.add(R.string.tab_ar);
		tabsLabel.add(R.string.tab_notifications);
		mPageTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mHomeViewPager = (HomeViewPager) findViewById(R.id.view_pager);
		List<CoreFragment> tabFragments = new ArrayList<CoreFragment>();
		tabFragments.add(FragmentFactory.getPortfolioFragment(PortfoliosDataObject.getInstance().getSelectedPortfolioId()));
		tabFragments.add(DashBoardFragment.newInstance(DashBoardFragment.FiltersKind.News, this));
		tabFragments.add(DashBoardFragment.newInstance(DashBoardFragment.FiltersKind.Articles, this));
		tabFragments.add(new NotificationFragment());
		mPagerAdapter = new FragmentViewPagerAdapter(this, getSupportFragmentManager(), tabFragments, tabsLabel);
		mHomeViewPager.setAdapter(mPagerAdapter);
		// With four pages and a limit of 3, every other page is within reach of the current one,
		// so all four fragments stay alive while switching tabs.
		mHomeViewPager.setOffscreenPageLimit(3);
		mPageTabStrip.setViewPager(mHomeViewPager);
		mPageTabStrip.setBackgroundColor(getResources().getColor(R.color.actionbar_background_start));
		mPageTabStrip.setTextColor(getResources().getColor(R.color.white));
		mPageTabStrip.setIndicatorColor(getResources().getColor(R.color.tab_indicator));
	}

	/** Called when activity has been resumed */
	@Override
	public void onResume() {
		super.onResume();
		// if mPlusOneStandardButtonWithAnnotation has not been destroyed.
		if (mPlusOneStandardButtonWithAnnotation != null) {
			// Points the +1 button at this app's store page, keyed by its package name.
			mPlusOneStandardButtonWithAnnotation.initialize(
					"https://play.google.com/store/apps/details?id=" + getApplicationInfo().packageName, PLUS_ONE_REQUEST_CODE);
		}

		new Marketing(this);

		// Registration is checked only while regId() is empty; a non-empty id skips it.
		if (GCMIntentService.regId().length() == 0) {
			GCMIntentService.checkRegisteration(getApplicationContext());
		}

		Log.e("reg id ", String.valueOf(GCMIntentService.regId()));

		PortfoliosDataObject.getInstance().asyncServerRefresh();

		// Registered here and unregistered in onPause, so the banner reacts to the broadcast only
		// while resumed; RECEIVER_NOT_EXPORTED keeps other apps from sending it.
		IntentFilter plusOneIntentFilter = new IntentFilter("plus_one_action");
		ContextCompat.registerReceiver(this, mPlusOneReciever, plusOneIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

		if (_isFromContentActivity) {
			sendPageVIewOfItem();
			_isFromContentActivity = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mPlusOneReciever != null)
			unregisterReceiver(mPlusOneReciever);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// For the +1 code, onResultGooglePlus returning true makes this return without calling
		// super; returning false clears the flag and lets super run.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PLUS_ONE_REQUEST_CODE:
				if (!onResultGooglePlus()) {
					mIsPlusInProgress = false;
				}
				else {
					return;
				}
				break;

			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void sendPageVIewOfItem() {
		Fragment item = mPagerAdapter.getItem(mHomeViewPager.getCurrentItem());
		if (item instanceof CoreFragment) {
			((CoreFragment) item).sendPageViewEvent(true);
		}
	}

	private boolean onResultGooglePlus() {
		// True when no +1 was pending. Otherwise it schedules the banner to close 3500 ms later,
		// logs completion and returns false.
		if (!mIsPlusInProgress) {
			return true;
		}
		else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					onAnimatePlusOneClosing();
				}
			}, 3500);
			TrackingManager.trackEvent("plus_one_promo", "plus_complete");
			return false;
		}
	}

	@Override
	public void showAnimationOnExit() {
	}

	/**
	 * Get the current fragment
	 * 
	 * @return {@code CoreFragment}
	 */
	public CoreFragment getCurrentViewPagerFragment() {
		// Null before drawViewPager has created the adapter.
		Fragment lastFrag = null;
		if (mPagerAdapter != null) {
			lastFrag = mPagerAdapter.getItem(mHomeViewPager.getCurrentItem());
		}
		lastFrag = lastFrag != null ? (CoreFragment) lastFrag : null;
		return (CoreFragment) lastFrag;
	}

	/**
	 * Set the selection of the pager tab
	 * 
	 * @param tabLabel
	 */
	public void setTabSelected(int tabLabel) {
		// Example: R.string.tab_notifications maps to index 3; an id not in the list makes indexOf
		// return -1.
		if (tabsLabel != null && mHomeViewPager != null) {
			mHomeViewPager.setCurrentItem(tabsLabel.indexOf((Integer) tabLabel));
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The return value is dropped here, so isRunningByIntent changes only inside the push and
		// more-latest branches.
		Log.i(TAG, "AppCoreActivity - onNewIntent()");

		// process the intent if needed
		processIntent(intent);
	}

	private boolean processIntent(Intent intent) {
		Log.i(TAG, "AppCoreActivity - processIntent()");
		// Returns false only when the intent has no extras; extras matching none of the keys still
		// return true.
		boolean hasExtras = true;
		if (intent.getExtras() != null) {
			Bundle extras = intent.getExtras();

			// launched from a push notification: open the notifications tab
			String push = extras.getString("notification");
			// Keys are checked in order (notification, clicked_more_latest_pro, mc, article,
			// symbol), so an intent carrying several acts only on the first one found.
			if (push != null) {
				// Only a synced user with a portfolio gets the notifications tab; anyone else goes
				// to closeAppCoreOpenSetup.
				if (User.getInstance().isSyncUser() && User.getInstance().hasPortfolio()) {
					Intent mainActivIntent = new Intent(this, MainActivity.class);
					startActivity(mainActivIntent);
					TrackingManager.setRefferURL("notification_event");
					TrackingManager.trackEvent("global_event", "launched_from_push_notifications");
					isRunningByIntent = true;
					setTabSelected(R.string.tab_notifications);
					// The refresh runs 2000 ms later, and only if the current page is then a
					// visible NotificationFragment, so switching tabs in the meantime skips it.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							if (getCurrentViewPagerFragment() instanceof NotificationFragment
									&& ((NotificationFragment) getCurrentViewPagerFragment()).isVisible()) {
								((NotificationFragment) getCurrentViewPagerFragment()).refreshData();
							}
						}
					}, 2000);
				}
				else {
					closeAppCoreOpenSetup(LogType.NONE);
				}
			}
			else if (extras.containsKey("clicked_more_latest_pro")) {
				isRunningByIntent = true;
				setTabSelected(R.string.tab_mc);
			}
			// links to a news item, an article or a symbol (sa.alrevo.MainActivity)
			else if (extras.containsKey("mc")) {
				showMarketCurrent(extras.getString("mc"));
			}
			else if (extras.containsKey("article")) {
				showArticle(extras.getString("article"));
			}
			else if (extras.containsKey("symbol")) {
				showSymbol(extras.getString("symbol"));
			}
		}
		else {
			hasExtras = false;
		}
		return hasExtras;
	}

	/**
	 * Called to retrieve per-instance state from an activity before being killed
	 * so that the state can be restored in {@code onCreate} or {@code onRestoreInstanceState} (the {@code Bundle} populated by
	 * this method will be passed to both).
	 * 
	 * @param outState
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void openSearchActivity() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivity(intent);
	}

	public void openMenu() {
		openOptionsMenu();
	}

	public void showProgressBar(boolean show) {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		// Any pending +1 flag is cleared first. Then back exits from the portfolio tab or when
		// there is no pager, leaves the notification settings within the notifications tab, and
		// from any other tab returns to the portfolio tab.
		CoreFragment lastFrag = getCurrentViewPagerFragment();
		if (mIsPlusInProgress) {
			mIsPlusInProgress = false;
		}

		if (lastFrag == null || lastFrag instanceof PortfolioFragment) {
			super.onBackPressed();
		}
		else if (lastFrag instanceof NotificationFragment && ((NotificationFragment) lastFrag).isInNotiSettingsFragment()) {
			((NotificationFragment) lastFrag).showNotificationContentFragment();
		}
		else {
			setTabSelected(R.string.tab_portfolio);
		}
	}

	@Override
	public void openSupportEmail() {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.get_help_email_to) });
		email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_feedback_subject));
		// The body starts after a separator line and carries SAHttpClient's user agent string; the
		// message/rfc822 type with a chooser offers mail apps.
		email.putExtra(Intent.EXTRA_TEXT, "\n" + "----------" + "\n" + "App Info: " + SAHttpClient.getUserAgent());
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, getResources().getString(R.string.email_support)));
	}

	public void showPlusOneButton() {
		// The "shown" event is logged on each call that shows the banner: once from onCreate and
		// again on every plus_one_action broadcast.
		if (Marketing.isPlusButtonEnable()) {
			findViewById(R.id.google_btn).setVisibility(View.VISIBLE);
			TrackingManager.trackEvent("plus_one_promo", "shown");
		}
	}

	private View.OnClickListener mOnClosePlusOneClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			TrackingManager.trackEvent("plus_one_promo", "x_clicked");
			onAnimatePlusOneClosing();
		}
	};

	@Override
	public void onPlusOneClick(Intent intent) {
		// Set before the +1 activity starts, so the flag is already true when onActivityResult
		// reads it.
		mIsPlusInProgress = true;
		startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
		TrackingManager.trackEvent("plus_one_promo", "plus_one_clicked");
	}

	private void onAnimatePlusOneClosing() {
		{
			// Scales the banner's height from 1 to 0, pivoted at its top, over 750 ms after a 150
			// ms offset, and fades alpha 1 to 0 over 750 ms. fillAfter keeps both at their end
			// state.
			AnimationSet animationSet = new AnimationSet(false);
			ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			scaleAnim.setDuration(750);
			scaleAnim.setStartOffset(150);
			scaleAnim.setFillAfter(true);
			animationSet.addAnimation(scaleAnim);
			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(750);
			alphaAnim.setFillAfter(true);
			animationSet.addAnimation(alphaAnim);

			findViewById(R.id.google_btn).startAnimation(animationSet);
			// Stores a cache entry for the promo under Marketing.TAG.
			CacheTable.set(new CacheData("plus_one_shown_key", "true", 0), Marketing.TAG);
		}
		{
			// Shrinks the real layout height from its measured value to 1 px over 700 ms, so the
			// views below move up. lp.height therefore stays at least 1 in the update listener.
			final View view = findViewById(R.id.google_btn);
			final ViewGroup.LayoutParams lp = view.getLayoutParams();
			final int originalHeight = view.getHeight();

			ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(700);

			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator valueAnimator) {
					lp.height = (Integer) valueAnimator.getAnimatedValue();
					ViewHelper.setAlpha(view, 1 - 1 / lp.height);
					view.setLayoutParams(lp);

				}
			});
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationEnd(Animator arg0) {
					// GONE at the end takes the collapsed banner out of the layout entirely.
					findViewById(R.id.google_btn).setVisibility(View.GONE);

				}

				@Override
				public void onAnimationCancel(Animator arg0) {
				}

				@Override
				public void onAnimationRepeat(Animator arg0) {
				}

				@Override
				public void onAnimationStart(Animator arg0) {
				}
			});
			animator.start();
		}
	}
}
