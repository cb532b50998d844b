/*
 * Builds the rows of a menu list from MenuItem objects, choosing per item between a non-clickable
 * section-heading layout and a clickable entry layout. getView inflates the row, has a view holder
 * look up its child views through set, fills them through paint, tags the row with the holder and
 * attaches the item's own click listener. Every holder kind shares ViewHolderBase, which records
 * the row position so a tagged view can be mapped back to its item.
 */
package sa.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import java.util.List;

import sa.obtedex.MenuItem;

public class MenuAdapter extends ArrayAdapter<MenuItem> implements View.OnClickListener{

	public MenuAdapter(final Context context, final List<MenuItem> menuItems) {
		// ArrayAdapter stores this id as its resource. The overridden getView below inflates its
		// own layouts instead.
		super(context, R.id.menu_label, menuItems);
	}
	
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		View itemView = convertView;
		
		ViewHolderBase viewHolder = null;
		if (convertView != null) {
			viewHolder = (ViewHolderBase) convertView.getTag();
		}
		
		final MenuItem item = getItem(position);

		// A fresh view is always inflated; recycled views are not reused.
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Section titles get a heading row that ignores taps. Every other item gets a clickable
		// entry row.
		if (item.isSectionTitle) {
			viewHolder = new SectionViewHolder();
			itemView = inflater.inflate(R.layout.menu_section_item, null);
			itemView.setClickable(false);
		} else {
			viewHolder = new ItemViewHolder();
			itemView = inflater.inflate(R.layout.menu_listitem, null);
			itemView.setClickable(true);
		}
		// set must run before paint, because paint writes into the views that set looks up.
		viewHolder.set(itemView, item);
		itemView.setTag(viewHolder);
		// label is an int. It becomes the row's view id here, and paint shows it as a string
		// resource when title is null.
		itemView.setId(item.label);
		viewHolder.paint(item);
		// Taps on a row go to the item's own click_listener, not to this adapter's onClick.
		itemView.setOnClickListener(item.click_listener);
		
		// The position is recorded so onClick can turn the row's tag back into its item through
		// getItem.
		viewHolder.position= position;
		return itemView;
	}
	
	@Override
	public void onClick(View v) {
		if (!isEmpty()) {
			ViewHolderBase vHolder = null;
			// The holder comes from the tag that getView set, so v must be a row built by getView.
			vHolder = (ViewHolderBase) v.getTag();
			final MenuItem item = getItem(vHolder.position);

		}
	}
	
	/**
	 * set caches a row's child views, paint fills them from an item, and isValid tells whether a
	 * holder kind fits an item.
	 */
	private interface ViewHolder {
		abstract void paint(MenuItem item);
		abstract void set(View view,MenuItem item);
		abstract boolean isValid(MenuItem item);
	}
	
	static abstract class ViewHolderBase implements ViewHolder {
		public int position;	
	}
	
	static class SectionViewHolder extends ViewHolderBase {
		TextView textView;
		
		public void paint(MenuItem item) {
			// A non-null title wins. Otherwise the int label is shown as a string resource.
			if (item.title == null) 
	            this.textView.setText(item.label);
	        else 
	            this.textView.setText(item.title); 
	        // setTextSize with a bare number uses sp units, so user titles get a 16sp heading.
	        if (item.isUserTitle) {
	        	this.textView.setTextSize(16);
	        }
		}

		@Override
		public void set(View view,MenuItem item) {
			textView = (TextView) view.findViewById(R.id.menu_label);
		}

		@Override
		public boolean isValid(MenuItem item) {
			return item.isSectionTitle;
		}
	}
	
	static class ItemViewHolder extends ViewHolderBase {
		TextView textView;
		ImageView imageView;
		LinearLayout iconWraper;
		TextView noteView;
		public void paint(MenuItem item) {
			if (item.title == null) { 
	            this.textView.setText(item.label);   
	        }
	        else {
	            this.textView.setText(item.title); 
	        }
	        
	        // An icon of 0 means no icon. The whole wrapper goes GONE so the row keeps no empty
	        // icon space.
	        if (item.icon != 0) {
	            this.iconWraper.setVisibility(View.VISIBLE);
	        	this.imageView.setImageResource(item.icon);
	        } else {
	        	this.iconWraper.setVisibility(View.GONE);
	        }
	        // The note line is shown only when the item carries a note and takes no space
	        // otherwise.
	        if (item.note != null) {
	        	noteView.setText(item.note);
	        	noteView.setVisibility(View.VISIBLE);
	        } else { 
	        	noteView.setVisibility(View.GONE);
	        }
	        	
		}

		@Override
		public void set(View view,MenuItem item) {
			textView = (TextView) view.findViewById(R.id.menu_label);
			imageView = (ImageView) view.findViewById(R.id.menu_icon);
			iconWraper = (LinearLayout) view.findViewById(R.id.menu_icon_wraper);
			noteView = (TextView) view.findViewById(R.id.menu_item_note);
			
		}

		@Override
		public boolean isValid(MenuItem item) {
			return !item.isSectionTitle;
		}
	}
	
	static class ItemContentViewHolder extends ViewHolderBase {
		TextView textView;
		
		public void paint(MenuItem item) {
	          
		}

		@Override
		public void set(View view,MenuItem item) {
			textView = (TextView) view.findViewById(R.id.menu_text_view);			
		}

		@Override
		public boolean isValid(MenuItem item) {
			// This holder fits items with a content view and looks up menu_text_view rather than
			// menu_label.
			return item.hasContentView;
		}
	}
}
