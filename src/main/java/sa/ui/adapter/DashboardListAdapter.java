/*
 * Extends the portfolio list with two extra row kinds, section headers and MC feed Content items.
 * Their view-type numbers are appended after the parent's count, and all other items go to the
 * parent adapter. Buttons on MC feed rows carry the row's holder as their tag. The share button
 * shares the item and tracks the event, and the comments button passes the item to the inherited
 * onContentClicked.
 */
package sa.ui.adapter;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import sa.obtedex.Section;
import sa.galralio.Content;
import sa.welrolor.TrackingManager;

public class DashboardListAdapter extends PortfolioListAdapter {

	private ShareButtonClickListener shareButtonClickListener = new ShareButtonClickListener();
	private MCFeedClickListener commentsClickListener = new MCFeedClickListener();

	public DashboardListAdapter(Context context) {
		super(context);
		putSymbolsAtBegining = false;
	}

	@Override
	public int getViewTypeCount() {
		// Adds two view types, one for section headers and one for MC feed rows.
		return super.getViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		int superViewType = super.getItemViewType(position);

		// The parent's -1 means it does not handle the item. If the parent reports N types, MC
		// feed rows get N and sections N+1; with N = 3 these are 3 and 4, inside the 0..4 range
		// ListView expects.
		if (superViewType == -1) {
			Object currentItem = getItem(position);
			if ((currentItem instanceof Content) && ((Content) currentItem).isMCFeed()) {
				return super.getViewTypeCount();
			} else if ((currentItem instanceof Section)) {
				return super.getViewTypeCount() + 1;
			} else {
				return -1;
			}
		} else {
			return superViewType;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderBase viewHolder = null;

		if (convertView != null) {
			viewHolder = (ViewHolderBase) convertView.getTag();
		}

		Object item = getItem(position);

		// Sections are checked first. Listeners and button tags are set only at inflation, because
		// a recycled row keeps them and refreshViews retargets the same holder object to the new
		// item.
		if (item instanceof Section) {
			if (convertView == null || viewHolder == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.section_item, null);
				viewHolder = new SectionViewHolder(item, convertView);
			}
			if (viewHolder != null) {
				viewHolder.refreshViews(item);
				convertView.setTag(viewHolder);
			}
		} else if (item instanceof Content && ((Content) item).isMCFeed()) {
			if (convertView == null || viewHolder == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mc_feed_item, null);
				viewHolder = new MCFeedViewHolder(item, convertView);
				View commentsBtn = convertView.findViewById(R.id.commentsBtn);
				convertView.setClickable(false);
				commentsBtn.setOnClickListener(commentsClickListener);
				commentsBtn.setTag(viewHolder);

				TextView shareBtn = (TextView) convertView.findViewById(R.id.shareBtn);
				shareBtn.setOnClickListener(shareButtonClickListener);
				shareBtn.setTag(viewHolder);

			}
			if (viewHolder != null) {
				viewHolder.refreshViews(item);
				convertView.setTag(viewHolder);
			}
		} else {
			// Any other item, including non-feed Content, is built by the parent adapter.
			convertView = super.getView(position, convertView, parent);
		}
		return convertView;
	}

	private class ShareButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			ViewHolderBase viewHolder = (ViewHolderBase) v.getTag();
			if (viewHolder instanceof MCFeedViewHolder) {
				Content item = (Content) viewHolder.getDataItem();
				item.share(v.getContext());
				// The event is tracked after share is started, for every share tap on a feed row.
				TrackingManager.trackEvent("mc_share_bottom", "shown_share");
			}
		}
	}

	
	private class MCFeedClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			ViewHolderBase viewHolder = (ViewHolderBase) v.getTag();

			if (viewHolder instanceof MCFeedViewHolder) {
				
				Content content = (Content) viewHolder.getDataItem();
				onContentClicked(content);
				
			}
		}
	}
	
	static class SectionViewHolder extends ViewHolderBase {

		final TextView title;

		public SectionViewHolder(Object o, View parent) {
			super(o);
			title = (TextView) parent.findViewById(R.id.title);
		}

		@Override
		public void refreshViews(Object object) {
			super.refreshViews(object);
			Section item = (Section) dataItem;
			title.setText(item.getTitle());
		}
	}

	static class MCFeedViewHolder extends ViewHolderBase {

		final TextView title;
		final TextView commentsBtn;

		public MCFeedViewHolder(Object o, View parent) {
			super(o);
			title = (TextView) parent.findViewById(R.id.title);
			commentsBtn = (TextView) parent.findViewById(R.id.commentsBtn);
		}

		@Override
		public void refreshViews(Object object) {
			super.refreshViews(object);

			Content item = (Content) dataItem;
			title.setText(item.previewTitle());
			// LinkMovementMethod makes links in the preview title tappable.
			title.setMovementMethod(LinkMovementMethod.getInstance());
			// The label is built from the count, such as "12 Comments".
			commentsBtn.setText(item.getCommentsCount() + " Comments");
		}
	}
}
