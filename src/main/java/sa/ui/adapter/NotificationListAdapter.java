/*
 * Shows inbox messages as swipe-to-delete rows with an undo state. Each row holds two layouts: a
 * live row with title and subtitle, and a deleted row with an undo control. Both are tagged with
 * one MessageViewHolder, whose refreshView picks between them by isDeleted. The dismiss callback
 * passes a swiped message to Message.delete and keeps it as the single pending row in
 * mLastSwipedObject and mLastSwipedView. The next swipe collapses and removes the previous pending
 * row. Tapping the undo row saves the message back, and tapping a live row marks it read and opens
 * the messages as content pages through CoreActivity.
 */
package sa.ui.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.wellazo.webwrapper.R;

import java.util.ArrayList;
import java.util.Collection;

import sa.ApplicationState;
import sa.alrevo.CoreActivity;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Article;
import sa.galralio.Content;
import sa.galralio.MarketCurrent;
import sa.galralio.Message;
import sa.galralio.SwipeDismissTouchListener;
import sa.welrolor.TrackingManager;
import sa.ui.widget.GUI;
import sa.calnovan.AppUtils;

public class NotificationListAdapter extends ArrayAdapter<Message> implements View.OnClickListener {
	private static final String TAG ="NotificationListAdapter";
	/**
	 * The one message that has been swiped away but is still shown with its undo row, or null when
	 * none is pending. mLastSwipedView is the row it was swiped from.
	 */
	private Message mLastSwipedObject;
	private View mLastSwipedView;
	
	/**
	 * Called both by SwipeDismissTouchListener and directly from onClick for the remove icon. The
	 * dismissed view must carry a MessageViewHolder tag.
	 */
	private SwipeDismissTouchListener.OnDismissCallback mItemDismissListener = new SwipeDismissTouchListener.OnDismissCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onDismiss(View view) {
			final MessageViewHolder vHolder = (MessageViewHolder) view.getTag();
			final Message swipeItem = vHolder.getMessage();
			if (!swipeItem.isDeleted()) {
				// Capture the previous pending row before it is overwritten below.
				final Message tempSwipedObject = mLastSwipedObject;
				final View tempSwipedView = mLastSwipedView;
				swipeItem.delete(new IDataResponseEventListener() {

					// Holds the swiped message so a later error restores that message, whatever is
					// pending by the time the dialog is answered.
					private SwipeDismissTouchListener.Swipeable errorItem = swipeItem;
					
					@Override
					public void onResponse(ArrayList<?> objects) {
						
					}
					
					@Override
					public void onError() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
						alertDialogBuilder.setTitle("Delete bookmark failed!");
						alertDialogBuilder.setMessage(getContext().getString(R.string.internet_required_message))
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog, final int which) {
												// The failed delete is rolled back: the message
												// becomes live again and is no longer pending.
												errorItem.setIsDeleted(false);
												// Pending state is cleared only if this message is
												// still the pending one; a later swipe may already
												// have replaced it.
												if (mLastSwipedObject == errorItem) {
													mLastSwipedObject = null;
													mLastSwipedView = null;
												}
												notifyDataSetChanged();
												dialog.cancel();
											}
										});
						alertDialogBuilder.show();
						TrackingManager.trackEvent("notifications_inbox", "swipe_delete_error", "kind", swipeItem.getClass().getSimpleName());
					}
				});
				
				// Redraws so the swiped row is shown in its undo state, then settles the previous
				// pending row.
				notifyDataSetChanged();
				// With a known row, the previous pending message collapses upward and is removed
				// when the animation ends. Without a row it is removed at once.
				if(mLastSwipedObject!= null  && mLastSwipedView != null) {
					performDismiss(mLastSwipedView, mLastSwipedObject, true);
				} else {
					if(mLastSwipedObject!= null ) {
						remove(mLastSwipedObject);
					}
				}
				
				// The message just swiped becomes the new pending row, replacing the one settled
				// above.
				mLastSwipedObject = swipeItem;
				mLastSwipedView=view;
				TrackingManager.trackEvent("notifications_inbox", "swipe_deleted", "kind", swipeItem.getClass().getSimpleName());
			} else {
				// Swiping a row that is already deleted removes it outright. Above API level 11 it
				// is made transparent and collapsed first; otherwise it leaves the list directly.
				if(Build.VERSION.SDK_INT > 11) {
					ViewHelper.setAlpha(view, 0);
					performDismiss(view, swipeItem, true);
				} else {
					deleteSwipeItemFromTable(swipeItem);
				}
				mLastSwipedObject=null;
				TrackingManager.trackEvent("notifications_inbox", "swipe_removed_msg", "kind", swipeItem.getClass().getSimpleName());
			}
		}
	};
	

	
	public NotificationListAdapter(Context context, int resource) {
		super(context, resource);
		
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Message message = getItem(position);
		MessageViewHolder messageViewHolder;

		// Only a newly inflated row gets a holder and listeners. A recycled row reuses the holder
		// in its tag, which is rebound to the new message below.
		if(convertView==null) {
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.swipeable_item, null);
			messageViewHolder = new MessageViewHolder(message, convertView);
			convertView.setOnClickListener(this);
			convertView.setTag(messageViewHolder);
				
			
			final LinearLayout deletedMessageLayout =  (LinearLayout) convertView.findViewById(R.id.content_item_deleted);
			final LinearLayout undeletedMessageLayout =  (LinearLayout) convertView.findViewById(R.id.content_item_undeleted);
			// Swipe detection is attached only above API level 11. On older levels, rows are
			// removed through the remove icon, which reaches the same dismiss callback.
			if(Build.VERSION.SDK_INT > 11) {
				deletedMessageLayout.setOnTouchListener(new SwipeDismissTouchListener(deletedMessageLayout, mItemDismissListener));
				undeletedMessageLayout.setOnTouchListener(new SwipeDismissTouchListener(undeletedMessageLayout, mItemDismissListener));
			}
			
			final LinearLayout undoLayout = (LinearLayout) deletedMessageLayout.findViewById(R.id.undo_layout);
			final ImageView removeIcon = (ImageView) convertView.findViewById(R.id.remove_icon);
			// Every clickable child carries the same holder, so onClick and onDismiss can find the
			// message from whichever view fired.
			deletedMessageLayout.setTag(messageViewHolder);
			undeletedMessageLayout.setTag(messageViewHolder);
			undeletedMessageLayout.setOnClickListener(this);
			undoLayout.setTag(messageViewHolder);
			undoLayout.setOnClickListener(this);
			
			removeIcon.setTag(messageViewHolder);
			removeIcon.setOnClickListener(this);
		} else {
			messageViewHolder = (MessageViewHolder) convertView.getTag();
		}
		
		// Rebinding before refreshing is required because a recycled holder still points at the
		// message it showed before.
		messageViewHolder.setMessage(message);
		messageViewHolder.refreshView();
					
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick()");
		long startTime = System.currentTimeMillis();
	
		if (!isEmpty()) { 
			MessageViewHolder vHolder = null;
			vHolder = (MessageViewHolder) v.getTag();
			final Message message = vHolder.getMessage();
			// A tap on a deleted message is an undo. Message.save is called, and if it fails, the
			// dialog marks the message deleted again.
			if(message.isDeleted()) {
				message.save(new IDataResponseEventListener() {

					@Override
					public void onResponse(ArrayList<?> objects) {
						
					}
					
					@Override
					public void onError() {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
						alertDialogBuilder.setTitle("Undo delete failed!");
						alertDialogBuilder.setMessage(getContext().getString(R.string.internet_required_message))
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog, final int which) {
												message.setIsDeleted(true);
												notifyDataSetChanged();
												dialog.cancel();
											}
										});
						alertDialogBuilder.show();
						TrackingManager.trackEvent("notifications_inbox", "swipe_undo_error", "kind", message.getClass().getSimpleName());
					}
				});
				
				mLastSwipedObject=null;
				notifyDataSetChanged();
				// v is the undo layout, so its parent is animated horizontally. The null message
				// means deleteSwipeItemFromTable removes nothing at the end, and the row stays in
				// the list.
				performDismiss((View)v.getParent(), null, false);
				TrackingManager.trackEvent("notifications_inbox", "swipe_undo", "kind", message.getClass().getSimpleName());
				
			} else {
				// The remove icon takes the same path as a swipe. Its tag holds the row's holder,
				// so onDismiss finds the message from the icon itself.
				if(v.getId()==R.id.remove_icon) {
					mItemDismissListener.onDismiss(v);
					TrackingManager.trackEvent("notifications_inbox", "x_button", "kind", message.getClass().getSimpleName());
				} else {
					Log.i(TAG, "onClick() obj type =  " + message.getClass());
					// The title is greyed at once on the tapped view, ahead of the next
					// refreshView.
					if (!message.isRead()) {
						Log.i(TAG, "onClick() - Message)");
						message.setRead(true);	
						if (v.findViewById(R.id.title) != null) {
							TextView title = (TextView) v.findViewById(R.id.title);
							title.setTextColor(v.getContext().getResources().getColor(R.color.gray));	
						}
					}
					showContent(message);
				}
			}
			
			Log.i(TAG, "onClick endTime : " + AppUtils.getInstance().getTotalTime(startTime));
		}
	}

	
	@SuppressLint("NewApi")
	private void performDismiss(final View view, final Message message, final boolean isUpDirection) {
		final ViewGroup.LayoutParams lp = view.getLayoutParams();
		final int originalHeight = view.getHeight();
		final int originalWidth = view.getWidth();

		long mAnimationTime = view.getContext().getResources().getInteger(android.R.integer.config_longAnimTime);
		ValueAnimator animator;
		if(isUpDirection) {
			animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(mAnimationTime);
		} else {
			animator = ValueAnimator.ofInt(originalWidth, 1).setDuration(mAnimationTime);
		}
		
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Resets the alpha and translation left by the swipe and restores the row's size,
				// so the recycled view is full size again when it is reused.
				ViewHelper.setAlpha(view, 1);
				ViewHelper.setTranslationX(view, 0);
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				if(isUpDirection) {
					lp.height = originalHeight;
				} else {
					// On tablets the restored width is the screen width minus the side container's
					// width; elsewhere it is the full screen width.
					lp.width = ApplicationState.isTablet()?(int) (GUI.getScreenWidth(view.getContext())-getContext().getResources().getDimension(R.dimen.actionbar_portfolio_tablet_container_width)):(int) GUI.getScreenWidth(view.getContext());
				}
				view.setLayoutParams(lp);	
				deleteSwipeItemFromTable(message);
			}
		});

		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				if(isUpDirection) {
					lp.height = (Integer) valueAnimator.getAnimatedValue();
				} else {
					ViewHelper.setAlpha(view, 1.0F - (float) lp.width / originalWidth);
					lp.width = originalWidth - (Integer) valueAnimator.getAnimatedValue();
				}
				view.setLayoutParams(lp);
			}
		});
		animator.start();
	}

	
	/**
	 * Null is ignored, which is how the undo animation ends without removing anything.
	 */
	public void deleteSwipeItemFromTable(Message message) {
		if (message!=null) {
			remove(message);
		}	
			
	}
	
	
	public void showContent(Message message) {
		Log.i(TAG, "showContent(Message)");
		long startTime = System.currentTimeMillis();
		// Only "mc" messages (MarketCurrent) and "article" messages (Article) become pages; other
		// types are skipped. selectedIndex is the count of pages built before the tapped message
		// is reached. For [mc, other, tapped article], it is 1, which is where that article's page
		// lands.
		ArrayList<Content> contents = new ArrayList<Content>(getCount());
		Content content = null;
		Message msg;
		int selectedIndex = 0;
		for(int i=0;i<getCount();i++) {
			content = null;
			msg = getItem(i);
			if (msg == message)
				selectedIndex = contents.size();
			if (msg.type.equalsIgnoreCase("mc")) {
				content = new MarketCurrent(msg.id, msg.alert, msg.ts, "", "", 0, 0, "", "", "");
			} else if (msg.type.equalsIgnoreCase("article")) {
				content = new Article(msg.id, msg.alert, msg.authorName, "", "", msg.ts, "",
						0, msg.imageURL, "", 0, false, false, false, false, false, "", "", "");
			}
			if (content!=null)
				contents.add(content);
		}
		TrackingManager.trackEvent("notifications_inbox", "clicked_notification");
		Content[] contentArray = contents.toArray(new Content[contents.size()]);
		// Content is opened only when the adapter's context is a CoreActivity; otherwise the pages
		// are built and discarded.
		if(getContext() instanceof CoreActivity)
			((CoreActivity) getContext()).showContent(contentArray, selectedIndex, "", "");
		Log.i(TAG, "showContent - endTime : " + AppUtils.getInstance().getTotalTime(startTime));
	}
	
	/**
	 * Caches both row layouts and their text and image views, and resolves the read and unread
	 * title colours once per inflated row.
	 */
	public static class MessageViewHolder {
		Message message;	
		final LinearLayout deleteMessageLayout;
		final LinearLayout undeleteMessageLayout;
		final TextView title;
		final TextView subtitle;
		final LinearLayout undoLayout;
		final ImageView image;
		final int readTextColor;
		final int unreadTextColor;
		
		public MessageViewHolder(Message message, View view) {
			this.message = message;
			undeleteMessageLayout = (LinearLayout) view.findViewById(R.id.content_item_undeleted);
			deleteMessageLayout = (LinearLayout)  view.findViewById(R.id.content_item_deleted);
			title = (TextView) undeleteMessageLayout.findViewById(R.id.title);
			subtitle = (TextView) undeleteMessageLayout.findViewById(R.id.subtitle);
			undoLayout = (LinearLayout) deleteMessageLayout.findViewById(R.id.undo_layout);
			image = (ImageView) view.findViewById(R.id.imageUrl);
			Context context = view.getContext();
			readTextColor = context.getResources().getColor(R.color.gray);
			unreadTextColor = context.getResources().getColor(R.color.black);
			
			
		}
		
		public void setMessage(Message message) {
			this.message = message;
		}
		
		public Message getMessage() {
			return this.message;
		}
		
		/**
		 * The title colour follows the read state in both the live and the deleted state.
		 */
		public void refreshView() {
			if(message.isDeleted()) {
				undeleteMessageLayout.setVisibility(View.GONE);
				// The undo row takes the live row's last laid-out height in its own LayoutParams,
				// or wraps its content if the live row was never laid out. getHeight still returns
				// that height because no layout pass has run since the GONE above, so the row keeps
				// its size.
				ViewGroup.LayoutParams lp = deleteMessageLayout.getLayoutParams();
				lp.height = undeleteMessageLayout.getHeight() > 0 ? undeleteMessageLayout.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
				deleteMessageLayout.setLayoutParams(lp);
				deleteMessageLayout.setVisibility(View.VISIBLE);
				
			} else {
				deleteMessageLayout.setVisibility(View.GONE);
				undeleteMessageLayout.setVisibility(View.VISIBLE);
				title.setText(
						message.alert);
				// Builds the publish time, a bullet, then "Analysis" for articles or "Market
				// Current" for any other type.
				subtitle.setText(Content.publishTime(message.ts) + " \u2022 " + (message.type.equalsIgnoreCase("article")?"Analysis":"Market Current"));
			}
			if(message.isRead()) {
				title.setTextColor(readTextColor);
			} else {
				title.setTextColor(unreadTextColor);
			}
		}
	}
	

	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends Message> collection) {
		// Below API level 11, items are added one at a time with automatic notification off,
		// followed by a single notifyDataSetChanged.
		if (Build.VERSION.SDK_INT < 11) {
			setNotifyOnChange(false);
			for (Message temp : collection)
				this.add(temp);
			this.notifyDataSetChanged();
		} else 
			super.addAll(collection);
	}
	
	@SuppressLint("NewApi")
	@Override
	public void addAll(Message... collection) {
		// Same one-by-one path as the Collection overload, for varargs input.
		if (Build.VERSION.SDK_INT < 11) {
			setNotifyOnChange(false);
			for (Message temp : collection)
				this.add(temp);
			this.notifyDataSetChanged();
		} else 		
			super.addAll(collection);
	}


	
}
