/*
 * Lists mixed objects but builds real rows only for Comment items; every other item gets an empty
 * View. Each row's view holder is stored as the tag of the row and of its like and reply labels.
 * This lets one shared listener instance per action recover the clicked Comment from the view
 * alone. The like listener tells ContentActivity the new like state, rewrites the label and
 * toggles the local count and flag. The reply listener marks the comment as replied and hands it
 * to the activity. Further holder classes bind loader and error rows.
 */
package sa.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

import sa.alrevo.ContentActivity;
import sa.obtedex.ErrorMsg;
import sa.galralio.Comment;
import sa.ixtero.SAImageLoader;
import sa.ui.widget.GUI;
import sa.ui.widget.TouchPatchTextView;
import sa.calnovan.TextUtils;

public class ContentListAdapter extends ArrayAdapter<Object> {
	private final static String TAG = ContentListAdapter.class.getSimpleName();
	/**
	 * One listener instance serves every row; the data comes from the clicked view's tag, not from
	 * listener state.
	 */
	private ContentClickListener commentClickListener = new ContentClickListener();

	private LikeClickListener likeClickListener = new LikeClickListener();
	private ReplyClickListener replyClickListener = new ReplyClickListener();

	private Context mContext;

	public ContentListAdapter(Context context) {
		super(context, R.layout.list_item);
		this.mContext = context;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Comments get type 0 and everything else -1, which ListView treats as a type it never
		// recycles; the dashboard subclass relies on -1 to classify further items.
		Object currentItem = getItem(position);

		if (currentItem instanceof Comment) {
			return 0;
		}

		return -1;
	}

	@SuppressLint("NewApi")
	public void addAll(Collection<? extends Object> collection) {
		// ArrayAdapter.addAll only exists from API 11. Below that, items are added one by one with
		// change notification suspended, and one notifyDataSetChanged at the end fires a single
		// refresh and turns automatic notification back on.
		if (Build.VERSION.SDK_INT < 11) {
			setNotifyOnChange(false);
			for (Object item : collection) {
				add(item);
			}
			notifyDataSetChanged();
		} else {
			super.addAll(collection);
		}

	}

	@SuppressLint("NewApi")
	public void addAll(Object... items) {
		if (Build.VERSION.SDK_INT < 11) {
			setNotifyOnChange(false);
			for (Object item : items) {
				add(item);
			}
			notifyDataSetChanged();
		} else {
			super.addAll(items);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderBase viewHolder = null;

		// A recycled row is reused only if it carries a holder tag; otherwise a new row is
		// inflated.
		if (convertView != null) {
			viewHolder = (ViewHolderBase) convertView.getTag();
		}

		Object item = getItem(position);

		if (convertView == null || viewHolder == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (item instanceof Comment) {
				convertView = inflater.inflate(R.layout.comment_item, null);
				viewHolder = new CommentViewHolder(item, convertView);
				convertView.setOnClickListener(commentClickListener);
			} else {
				// Returns early, so the like and reply wiring below is not reached for a
				// non-comment item when no tagged row was reused.
				return new View(mContext);
			}

		}

		if (viewHolder != null) {
			// Rebinding points the reused holder at this position's item, so clicks on a recycled
			// row act on the right Comment.
			viewHolder.refreshViews(item);
			convertView.setTag(viewHolder);
		}

		TextView likeComment = (TextView) convertView.findViewById(R.id.like_comment);
		TextView replayComment = (TextView) convertView.findViewById(R.id.reply_comment);

		convertView.setTag(viewHolder);
		// The labels carry the same holder so that the shared click listeners can reach the
		// Comment from the clicked label.
		likeComment.setTag(viewHolder);
		replayComment.setTag(viewHolder);

		likeComment.setOnClickListener(likeClickListener);
		replayComment.setOnClickListener(replyClickListener);

		return convertView;
	}

	private class LikeClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// The new state is sent to the activity before the local fields change: "true" when
			// the comment is not yet liked. Example: with 3 likes and not liked, the activity gets
			// "true", the label shows "4 Like", likes becomes 4 and the flag becomes true.
			ViewHolderBase viewHolder = (ViewHolderBase) view.getTag();

			if (viewHolder instanceof CommentViewHolder) {

				Comment comment = (Comment) viewHolder.getDataItem();
				
				((ContentActivity)mContext).commentLiked(comment.id, comment.isLiked() ? "false":"true");
				
				// Un-liking the only like shows plain "Like" instead of "0 Like".
				if(comment.isLiked() && comment.likes == 1){
					((TextView) view).setText("Like");
				} else{
					
					((TextView) view).setText(comment.isLiked() ? (comment.likes - 1) +" Like" : (comment.likes +1) +" Like");
					
				}
				
				// Must run before setLiked, because the direction of the count change is read from
				// the old flag.
				comment.likes = comment.isLiked() ? comment.likes - 1 : comment.likes + 1;
				comment.setLiked(!comment.isLiked);
			}
		}
	}

	private class ReplyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			ViewHolderBase viewHolder = (ViewHolderBase) view.getTag();

			if (viewHolder instanceof CommentViewHolder) {

				Comment comment = (Comment) viewHolder.getDataItem();
				// The comment is flagged before the activity receives it, so the activity sees it
				// already marked as replied.
				comment.setReplied(true);
				((ContentActivity)mContext).commentReplied(comment);
				
			}
		}
	}

	private class ContentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			ViewHolderBase viewHolder = (ViewHolderBase) view.getTag();

			if (viewHolder instanceof CommentViewHolder) {
			}
		}
	}

	/**
	 * Holds the item last bound to the row. Subclasses call super.refreshViews first, so dataItem
	 * is current before they read it.
	 */
	public static abstract class ViewHolderBase {

		protected Object dataItem;

		public ViewHolderBase(Object object) {
			this.dataItem = object;
		}

		public Object getDataItem() {
			return dataItem;
		}

		public void refreshViews(Object object) {
			dataItem = object;
		}
	}

	public static class LoaderViewHolder extends ViewHolderBase {

		final ProgressBar progressBar;
		final int colorFilter;

		public LoaderViewHolder(View parent) {
			super(null);
			progressBar = (ProgressBar) parent.findViewById(R.id.progressBar);
			// The tint colour is resolved once per holder and applied to the indeterminate
			// drawable with MULTIPLY on every bind.
			colorFilter = parent.getContext().getResources().getColor(R.color.tab_indicator);
		}

		@Override
		public void refreshViews(Object object) {
			super.refreshViews(object);

			progressBar.getIndeterminateDrawable().setColorFilter(colorFilter, PorterDuff.Mode.MULTIPLY);

		}

	}

	public static class ErrorMsgViewHolder extends ViewHolderBase {

		final TextView title;

		public ErrorMsgViewHolder(View parent) {
			super(null);
			title = (TextView) parent.findViewById(R.id.title);
		}

		@Override
		public void refreshViews(Object object) {
			super.refreshViews(object);
			// Only ErrorMsg items may be bound here; any other type fails the cast.
			ErrorMsg item = (ErrorMsg) dataItem;
			title.setText(item.getTitle());
		}

	}

	public static class CommentViewHolder extends ViewHolderBase {

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		final View container;
		View divider;
		final ImageView authorImage;
		final TextView authorName;
		final TextView commentDate;
		final TextView commentContent;
		final TextView likeComment;
		final TextView replayComment;
		
		
		public CommentViewHolder(Object o, View parent) {
			super(o);
			container = parent.findViewById(R.id.comment_container);
			divider = parent.findViewById(R.id.divider);
			authorImage = (ImageView) parent.findViewById(R.id.author_image);
			authorName = (TextView) parent.findViewById(R.id.author_name);
			commentDate = (TextView) parent.findViewById(R.id.comment_date);
			commentContent = (TouchPatchTextView) parent.findViewById(R.id.comment_content);
			likeComment = (TextView) parent.findViewById(R.id.like_comment);
			replayComment = (TextView) parent.findViewById(R.id.reply_comment);
		}

		@Override
		public void refreshViews(Object object) {
			super.refreshViews(object);

			// Replies (levels above 0) hide the divider and are indented 40dp instead of 20dp, so
			// nested comments sit visually under their parent.
			if(((Comment) object).levels > 0){
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
			// Only the left padding is replaced; top, right and bottom keep their layout values.
			int paddingLeft = ((Comment) object).levels > 0 ? GUI.dpToPx(container.getContext(), 40) : GUI.dpToPx(container.getContext(), 20);
			container.setPadding(paddingLeft, container.getPaddingTop(), container.getPaddingRight(), container.getPaddingBottom());
			
			Comment item = (Comment) dataItem;
			SAImageLoader.loadImageFromCache(authorImage, item.imageURL);
			authorName.setText(item.userNickName);
			// Everything from the last "-" on, such as a zone offset, is cut before parsing. The
			// output hour uses h (1-12), so a time just after noon shows an hour of 12.
			commentDate.setText(TextUtils.convertFormatDate(StringUtils.substringBeforeLast(item.createdOn, "-"), "yyyy-MM-dd'T'HH:mm:ss", "MMM dd h:mm aa"));
			commentContent.setText(item.getSpannableStringBuilder());
			
			// With 0 likes the label shows plain "Like".
			if(item.likes > 0){
				likeComment.setText(item.likes+" Like");
			} else {
				likeComment.setText("Like");
			}
		}

	}
}
