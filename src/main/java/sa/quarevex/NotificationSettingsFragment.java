/*
 * Lists notification settings taken from PortfoliosDataObject under a header action bar of sound,
 * vibration and select-all toggles, or returns only an explanatory text when GCMIntentService
 * reports a missing account. The sound and vibration toggles flip flags on User and give an
 * immediate sample tone or a 300 ms vibration. Select-all passes the new state to
 * PortfoliosDataObject, pushes it to the server through NotificationUpdater and reloads. reload
 * refills the adapter and recomputes the select-all icon, which the adapter's change listener also
 * keeps in step. NotificationFragment hosts this as a child and calls
 * checkConnOnSettingActionPressed before showing it.
 */
package sa.quarevex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import sa.zenvatro.PortfoliosDataObject;
import sa.galralio.Notification;
import sa.galralio.NotificationItems;
import sa.galralio.User;
import sa.gcm.GCMIntentService;
import sa.calralio.INotificationChangeListener;
import sa.welrolor.NotificationUpdater;
import sa.welrolor.TrackingManager;
import sa.ui.adapter.NotificationSettingsListAdapter;
import sa.calnovan.ConnectionChangeReceiver;

public class NotificationSettingsFragment extends CoreFragment {

	private static final String TAG = "NotificationSettingsFragment";
	private ListView mListContainer;
	private NotificationSettingsListAdapter mAdapter;
	private LinearLayout mTableView;
	private FrameLayout mMainContainer;
	/**
	 * Whether every notification item is regular; it is recomputed from the items by
	 * checkSelectAllCheckBoxStatus and flipped by the select-all button.
	 */
	private boolean mSelectAllState = false;
	private ImageView mSelectAllBtn;
	private boolean mIsBack;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View columnView = null;

		// Without an account only a text view is returned, and the adapter, list and buttons below
		// stay unset.
		if (GCMIntentService.isMissingAccount()) {
			TextView errMsg = new TextView(mActivity);
			errMsg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			errMsg.setPadding(20, 20, 20, 10);		
			errMsg.setTextSize(16);
			errMsg.setText("To use notifications you will need to add a Google account to your device.");
			columnView = errMsg;
		} else {
			INotificationChangeListener notificationChangedListener = new INotificationChangeListener() {		
				@Override
				public void onChange(Notification item, boolean val) {
					// Switching one item on may complete the set, so all items are rescanned;
					// switching one off can only break it, so the state drops to false without a
					// scan.
					if(val){
						checkSelectAllCheckBoxStatus(null);
					}else{
						mSelectAllState = false;
						mSelectAllBtn.setImageResource(R.drawable.ic_action_notifications_select_all_off);
					}

				}
			};

			mAdapter = new NotificationSettingsListAdapter(mActivity, R.layout.notification_item, notificationChangedListener);
	
			mTableView = new LinearLayout(mActivity);
			mMainContainer = (FrameLayout) inflater.inflate(R.layout.list_container, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.MATCH_PARENT);
			mTableView.addView(mMainContainer,lp);
	
			mListContainer = (ListView)mMainContainer.findViewById(R.id.uitable_listview);
	
			// Sets the inherited container field to the wrapper that holds the list.
			this.container = mTableView;
			
			actionBarView = (FrameLayout) inflater.inflate(R.layout.noti_settings_actionbar, null);
			setActionBarTitle(getString(R.string.menu_notifications_settings));
			mListContainer.addHeaderView(actionBarView);
	
			mListContainer.setAdapter(mAdapter);
	
			final ImageView soundBtn = (ImageView) getActionBar().findViewById(R.id.sound);
			
			final ImageView vibrationBtn = (ImageView) getActionBar().findViewById(R.id.vibration);
	
			mSelectAllBtn = (ImageView) getActionBar().findViewById(R.id.selectAll);
	
	
			if (User.getInstance().hasSound())
				soundBtn.setImageResource(R.drawable.ic_action_volume_on);
	
			else
				soundBtn.setImageResource(R.drawable.ic_action_volume_muted);
			
			//sound button
			soundBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean soundState = User.getInstance().hasSound() ? false : true;
					User.getInstance().setSound(soundState);
	
					if (soundState) 
						soundBtn.setImageResource(R.drawable.ic_action_volume_on);
					else 
						soundBtn.setImageResource(R.drawable.ic_action_volume_muted);
	
						//play sound
					if (soundState) {					
				        // A sample tone plays only when sound is switched on; getRingtone can
				        // return null, and then nothing plays.
				        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				        Ringtone r = RingtoneManager.getRingtone(mActivity.getApplicationContext(), alarmSound);
				    	//play tone
				    	if (r != null) {
				    		r.play();
				    	}
					}
	
					// The event names describe the mute state, so switching sound on sends
					// "mute_off".
					TrackingManager.trackEvent("notifications", soundState ? "mute_off" : "mute_on");
				}
			});
		
	
			//vibration button
			if (User.getInstance().hasVibration())
				vibrationBtn.setImageResource(R.drawable.ic_action_vibrate_on);
			else
				vibrationBtn.setImageResource(R.drawable.ic_action_vibrate_off);
	
			vibrationBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean vibrationState = User.getInstance().hasVibration() ? false : true;
					User.getInstance().setVibration(vibrationState);
	
					if (vibrationState) 
						vibrationBtn.setImageResource(R.drawable.ic_action_vibrate_on);
					else
						vibrationBtn.setImageResource(R.drawable.ic_action_vibrate_off);
	
					//vibrate if vibration is true
					if (vibrationState) {
						Vibrator v1 = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
			        	// A 300 ms preview vibration is given only when vibration is switched on.
			        	v1.vibrate(300);
					}
					
					TrackingManager.trackEvent("notifications", vibrationState ? "vibration_on" : "vibration_off");
				}
			});
	
			//select all button
			mSelectAllBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//reverse state
					mSelectAllState = !mSelectAllState;
			        // The next state comes from mSelectAllState, not from the items, but the
			        // reload below recomputes it from the stored items, so the icon ends up
			        // showing what is actually stored.
			        PortfoliosDataObject.getInstance().setAllNotification(mSelectAllState);
	
					TrackingManager.trackEvent("notifications", "all" + (mSelectAllState ? "_on" : "_off"));
	
			        //perform on server update
			        NotificationUpdater.performServerUpdate(mActivity);
			        // Re-reads the items so every row shows the new values.
			        reload();
				}		
			});
			columnView = mTableView;
		}
		return columnView;
	}



	@Override
	public void onStart() {
		super.onStart();
		// Matches the account check in onCreateView; without it mAdapter would be null here in the
		// missing-account case.
		if (!GCMIntentService.isMissingAccount()) {
			reload(); 
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Does not call super; it only sends a page view with isBack false when the fragment
		// becomes visible.
		if(isVisibleToUser){
			mIsBack = false;
			sendPageViewEvent(mIsBack);
		}

	}

	public boolean checkConnOnSettingActionPressed () {
		boolean isConnStateOK = true;
		// The dialog is shown and false returned only when offline and this fragment's menu is
		// visible; offline with the menu hidden still returns true.
		if(!ConnectionChangeReceiver.isOnline() && isMenuVisible()){
			new AlertDialog.Builder(mActivity)
			.setMessage(R.string.noti_no_network)
			.setNeutralButton("OK", new DialogInterface.OnClickListener() {	
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.create()
			.show();
			isConnStateOK = false;
		}
		return isConnStateOK;
	}

	@Override
	public void sendPageViewEvent(boolean isBack) {
		mIsBack = isBack;
		TrackingManager.trackPageView("notifications", null, isBack);
	}

	public void onDestroy(){
		super.onDestroy();
		// Uses the application context, which outlives the activity, to push the current settings
		// to the server.
		NotificationUpdater.performServerUpdate(mActivity.getApplicationContext());	
	}

	private void reload(){
		NotificationItems items = PortfoliosDataObject.getNotification();
		mAdapter.clear();
		mAdapter.addAll(items.get());

		checkSelectAllCheckBoxStatus(items);
	}

	/**
	 * Sets the state true and clears it at the first item whose isRegular is false, so an empty
	 * list leaves it on. A null argument means the items are read fresh from PortfoliosDataObject.
	 * Example: three items with one not regular gives the off icon.
	 */
	private void checkSelectAllCheckBoxStatus(NotificationItems items){
		//check if all checkboxes is on and update selectAllCheckBox
		mSelectAllState = true;
		if(items == null){
			items = PortfoliosDataObject.getNotification();
		}
		for (Notification item : items.get()) {
			if (!item.isRegular()) {
				mSelectAllState = false;
				break;
			}
		}
		mSelectAllBtn.setImageResource(mSelectAllState ? R.drawable.ic_action_notifications_select_all_on : R.drawable.ic_action_notifications_select_all_off);
	}

}
