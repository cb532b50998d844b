/*
 * Lists notification settings as rows with a title and a checkbox. getView binds a
 * NotificationViewHolder to each row. Tapping anywhere on a row toggles its checkbox, and the
 * checkbox change updates the Notification, sends a tracking event and tells the optional change
 * listener. refreshView detaches the change listener while it sets the checkbox state, so binding
 * a recycled row does not count as a user change.
 */
package sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import java.util.Collection;

import sa.galralio.Notification;
import sa.calralio.INotificationChangeListener;
import sa.welrolor.TrackingManager;
import sa.calnovan.AppUtils;

public class NotificationSettingsListAdapter extends ArrayAdapter<Notification> implements View.OnClickListener{
	private static final String TAG= "NotificationSettingsListAdapter";
	/**
	 * Passed to every row holder. It may be null, in which case changes are only saved and
	 * tracked.
	 */
	final INotificationChangeListener listener;
	public NotificationSettingsListAdapter(Context context, int resource, INotificationChangeListener listener) {
		super(context, resource);
		this.listener = listener;
	}
	


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Notification notification = getItem(position);
		NotificationViewHolder notificationViewHolder;
		// A new row gets a holder and the row-wide click handler. A recycled row reuses the holder
		// stored in its tag.
		if(convertView==null) {
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.notification_item, null);
			notificationViewHolder = new NotificationViewHolder(notification, convertView, listener);
			convertView.setClickable(true);
			convertView.setOnClickListener(this);
			convertView.setTag(notificationViewHolder);
		} else {
			notificationViewHolder = (NotificationViewHolder) convertView.getTag();
		}
		
		// The holder is rebound before refreshing because a recycled row still holds its previous
		// notification.
		notificationViewHolder.setNotification(notification);
		notificationViewHolder.refreshView();
					
		return convertView;
	}



	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick()");
		long startTime = System.currentTimeMillis();
	
		if (!isEmpty()) { 
			NotificationViewHolder vHolder = null;
			vHolder = (NotificationViewHolder) v.getTag();
			// Toggling the checkbox fires onCheckedChanged, so a row tap runs the same update path
			// as tapping the checkbox itself.
			vHolder.toggle();
		
			Log.i(TAG, "onClick endTime : " + AppUtils.getInstance().getTotalTime(startTime));
		}
	}
	
	static class NotificationViewHolder implements CompoundButton.OnCheckedChangeListener{
		Notification notification;
		final TextView title;
		final CheckBox toggleButton;
		final INotificationChangeListener listener;
		
		public NotificationViewHolder(Notification notification, View view, INotificationChangeListener listener) {
			this.notification = notification;
			title = (TextView) view.findViewById(R.id.title);
			toggleButton =  (CheckBox) view.findViewById(R.id.toggle_button);
			toggleButton.setTag(this);
			toggleButton.setOnCheckedChangeListener(this);
			this.listener = listener;
		}
	
		public void setNotification(Notification notification) {
			this.notification = notification;
		}
		
		public Notification getNotification() {
			return this.notification;
		}

		public void refreshView() {	
			// Detach the listener so setting the state does not trigger an update
			toggleButton.setOnCheckedChangeListener(null);
			title.setText(notification.getName());
			// The checkbox shows the notification's isRegular state.
			toggleButton.setChecked(notification.isRegular());

			toggleButton.setOnCheckedChangeListener(this);

		}

		public void toggle() {
			toggleButton.toggle();
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Both boolean arguments of update get the same checked value.
			notification.update(isChecked, isChecked, buttonView.getContext());
			TrackingManager.trackEvent("notifications", isChecked?"on":"off");						
			// The listener is told only after the notification has been updated and the change
			// tracked.
			if (listener!=null)
				listener.onChange(notification, isChecked);
		}
		
		
	}

	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends Notification> collection) {
		// Below API level 11, items are added one at a time with automatic notification off,
		// followed by a single notifyDataSetChanged.
		if (Build.VERSION.SDK_INT < 11) {
			setNotifyOnChange(false);
			for (Notification temp : collection)
				this.add(temp);
			this.notifyDataSetChanged();
		} else 
			super.addAll(collection);
	}
	
}
