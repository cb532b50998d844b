/*
 * Shows the inbox of stored messages and lets the user clear them, open search, or switch to a
 * nested settings pane. onCreateView builds the list with two header views (an action bar and an
 * empty-state label), wires the action-bar buttons and calls refreshData. refreshData reloads from
 * the Messages store only when the static sShouldRefreshData flag is set, then clears the flag.
 * onStart and seenContent set the flag again, and setUserVisibleHint asks for a refresh when the
 * page becomes visible. The inbox and settings layouts are swapped by visibility, and
 * isInNotiSettingsFragment records which is shown, which decides the page view sent to
 * TrackingManager.
 */
package sa.quarevex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import sa.ApplicationState;
import sa.alrevo.AppCoreActivity;
import sa.alrevo.CoreActivity;
import sa.zenvatro.CacheTable;
import sa.zenvatro.Messages;
import sa.zenvatro.PortfoliosDataObject;
import sa.obtedex.CacheData;
import sa.galralio.Message;
import sa.welrolor.TrackingManager;
import sa.ui.adapter.NotificationListAdapter;

public class NotificationFragment extends CoreFragment {

	/**
	 * Static, so it is shared by every instance of this fragment: setting it in one instance makes
	 * the next refreshData in any instance reload. It starts true, so the first refresh after the
	 * class loads always runs.
	 */
	static private boolean sShouldRefreshData = true;

	private CoreFragment notifiFrag;
	LinearLayout notificationLayout;
	LinearLayout notificationSettingLayout; 
	/**
	 * True while the settings pane is shown instead of the inbox; the settings button sets it and
	 * showNotificationContentFragment clears it.
	 */
	private boolean isInNotiSettingsFragment;
	private NotificationListAdapter adapter;
	private ListView list;
	private TextView emptyView;
	/**
	 * The last array read from the Messages store; the scroll listener checks its length before
	 * sending the item-seen event.
	 */
	private Message[] messages;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		LinearLayout mRootView = (LinearLayout)inflater.inflate(R.layout.notifications_layout,container,false);

		// Added to the child manager only when it does not already hold one. The settings click
		// handler casts it back to NotificationSettingsFragment, so it must stay that type.
		notifiFrag = (CoreFragment) getChildFragmentManager().findFragmentById(R.id.notifications_settings_content);
		if (notifiFrag == null) {
			notifiFrag = (CoreFragment) new NotificationSettingsFragment();

			FragmentTransaction ft = getChildFragmentManager().beginTransaction();
			ft.add(R.id.notifications_settings_content, notifiFrag).commit();
		}

		notificationLayout = (LinearLayout) mRootView.findViewById(R.id.notifications_content);
		notificationSettingLayout = (LinearLayout) mRootView.findViewById(R.id.notifications_settings_content);
		
		list = (ListView)mRootView.findViewById(R.id.uitable_listview);
		// Sets the inherited container field; setUserVisibleHint refreshes only when it is
		// non-null, so no refresh is attempted before this view has been built.
		this.container = (LinearLayout) mRootView.findViewById(R.id.mlistview);

		list.setOnScrollListener(mOnScrollListener);

		adapter = new NotificationListAdapter(mActivity, R.layout.swipeable_item);

		// The action bar layout is inflated with no parent and added as the list's first header,
		// so it scrolls with the items.
		actionBarView = (FrameLayout) inflater.inflate(R.layout.noti_inbox_actionbar, null);
		setActionBarTitle(getString(R.string.tab_notifications));
		list.addHeaderView(actionBarView);

		// The empty-state label is a second header that is always in the list; refreshData and the
		// clear-all dialog switch it between GONE and VISIBLE.
		View emptyViewLayout = inflater.inflate(R.layout.notification_no_items_msg_item, null);
		emptyView = (TextView) emptyViewLayout.findViewById(R.id.title);
		list.addHeaderView(emptyViewLayout);

		list.setAdapter(adapter);

		getActionBar().findViewById(R.id.removeAll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Messages messages = Messages.getInstance();
				// The confirmation dialog appears only when the store holds at least one message,
				// so with zero messages the tap does nothing. Both buttons share
				// dialogClickListener, which acts only on the positive one.
				if (messages.countAll() != 0) {
					TrackingManager.trackEvent("notifications_inbox", "delete_notifications_clicked");
					new AlertDialog.Builder(mActivity)
						.setMessage(R.string.noti_confirm_clear_all)
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener)
						.show();
				}
			}
		});

		getActionBar().findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AppCoreActivity) mActivity).openSearchActivity();
			}
		});

		// On tablets the settings button keeps whatever visibility its layout gives it; its click
		// handler is attached either way.
		if (!ApplicationState.isTablet()) {
			getActionBar().findViewById(R.id.settings).setVisibility(View.VISIBLE);
		}

		getActionBar().findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				 // With no portfolios the setup flow opens instead of settings. Otherwise the
				 // settings pane is shown only when checkConnOnSettingActionPressed returns true;
				 // when it returns false it has already shown a no-network dialog and the inbox
				 // stays.
				 if (PortfoliosDataObject.getInstance().getPortfoliosSummery().isEmpty()) {
					 ((CoreActivity)mActivity).closeAppCoreOpenSetup(CoreActivity.LogType.NONE);
				 }
				 else {
					 NotificationSettingsFragment notiFrag = (NotificationSettingsFragment) notifiFrag;
					 if (notiFrag.checkConnOnSettingActionPressed()) {
						 notificationLayout.setVisibility(View.GONE);
						 notificationSettingLayout.setVisibility(View.VISIBLE);
						 isInNotiSettingsFragment = true;
						 TrackingManager.trackPageView("notifications", null, false);
					}
				}
			}
		});

		refreshData();
		return mRootView;
	}

	public void showNotificationContentFragment() {
		notificationLayout.setVisibility(View.VISIBLE);
		notificationSettingLayout.setVisibility(View.GONE);
		isInNotiSettingsFragment = false;
	}

	public boolean isInNotiSettingsFragment() {
		return isInNotiSettingsFragment;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// getView is null until onCreateView has returned, so a hint that arrives earlier sends no
		// page view and no refresh.
		if (getView() != null && isVisibleToUser) {
			sendPageViewEvent(false);
			if (container != null) {
				refreshData();		
			}
			
			TrackingManager.trackEvent("actionbar_tabs", "notifications_inbox");
		}
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	//get new messages from messages DB & insert them to adapter
	public void refreshData() {
		// Example: onStart sets the flag, the first call reloads and clears it, and a second call
		// from setUserVisibleHint right after does nothing until seenContent or onStart sets the
		// flag again.
		if (sShouldRefreshData) {
			adapter.clear();
			emptyView.setVisibility(View.GONE);
			messages = Messages.getInstance().list();
			if (messages.length > 0) {
				getActionBar().findViewById(R.id.removeAllSep).setVisibility(View.VISIBLE);
				getActionBar().findViewById(R.id.removeAll).setVisibility(View.VISIBLE);
				adapter.addAll(messages);
		    	 //remove notifications that are presented on notification bar
			    NotificationManager nMgr = 
			    (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			    // Cancels only the status bar notification posted with id 0 and no tag, and only
			    // when the inbox has messages.
			    nMgr.cancel(0);

			}
			else {
				getActionBar().findViewById(R.id.removeAllSep).setVisibility(View.GONE);
				getActionBar().findViewById(R.id.removeAll).setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			sShouldRefreshData = false;
		}
	}

	public void onStart() {
		super.onStart();
		sShouldRefreshData = true;
		refreshData();
	}

	@Override
	public void sendPageViewEvent(boolean isBack) {
		if (!isInNotiSettingsFragment) {
			TrackingManager.trackPageView("notifications_inbox", null, isBack);
		}
		else {
			TrackingManager.trackPageView("notifications", null, false);		
		}
	}
	
	//save messageID as read in local DB
	public void seenContent(String messageID) {
		// A null id skips the read update, but the counter below is still incremented.
		if (messageID != null) 
			Messages.getInstance().updateRead(messageID);
			
		// Increments the "readNotifications" counter in the "General" cache: with no entry it
		// stores "1", and an entry of "4" becomes "5". The stored value must parse as an int.
		CacheData cacheData = CacheTable.get("readNotifications", "General");
		CacheTable.set(new CacheData(
				"readNotifications",
				cacheData != null ? String.valueOf(Integer.parseInt(cacheData.value) + 1) : "1",
				0), "General");
		// Marks the list stale so the next refreshData rebuilds it with the new read state.
		sShouldRefreshData = true;
	}
	
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	    	
    	//update ui when configuration changed
			adapter.notifyDataSetChanged();
    }
    
    
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
			case DialogInterface.BUTTON_POSITIVE:
				// Clears the store and the adapter together, so the list matches the store without
				// a full refreshData; the refresh flag is not touched.
				Messages.getInstance().clear();
				adapter.clear();
				emptyView.setVisibility(View.VISIBLE);
				TrackingManager.trackEvent("notifications_inbox", "delete_notifications_confirmed");
				break;	
			default:
				break;
			}
		}
	};
	
	  //add listener for onScroll
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {

		boolean onScrollEndSent = false;
		// Highest list position seen so far; maxScrolledItemSent is the highest position already
		// reported.
		int maxScrolledItem = 0;
		int maxScrolledItemSent = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// Reports only when scrolling stops past a new maximum. Example: a maximum of 7
				// after 4 was sent reports index 7 and records 7; stopping again at 7 or lower
				// sends nothing.
				if (maxScrolledItem > maxScrolledItemSent) {
					if (messages.length > 0) {
						TrackingManager.trackEvent("notifications_inbox", "saw_list_item", "index", maxScrolledItem);
					}
					maxScrolledItemSent = maxScrolledItem;
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (!onScrollEndSent && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 1) {
				onScrollEndSent = true;
			}

			// The last visible position is firstVisibleItem + visibleItemCount - 1, with the two
			// header views counted, so first 0 with 6 visible gives 5. While nothing has been sent
			// yet, the first new maximum is reported at once without waiting for the idle state.
			if (firstVisibleItem + visibleItemCount - 1 > maxScrolledItem) {
				maxScrolledItem = firstVisibleItem + visibleItemCount - 1;
				if (maxScrolledItemSent == 0)
					onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};
}
