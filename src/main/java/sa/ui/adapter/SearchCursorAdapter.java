/*
 * Supplies ticker search suggestions from a Cursor, drawing rows either from a custom
 * FilterQueryProvider or from SearchDataObject's ticker search. Each row shows the upper-cased
 * slug and its content text, keeps the raw slug as the view tag, and becomes the text SLUG-content
 * when chosen. The constructor's flag picks between two dropdown layouts.
 */
package sa.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import sa.zenvatro.SearchDataObject;
import sa.welrolor.TrackingManager;

public class SearchCursorAdapter extends CursorAdapter {

	private boolean mIsAction;
    /**
     * Records whether the last built-in search came back empty, so a run of empty results is
     * tracked once: typing XQ then XQZ with no matches sends one event, and a search with hits
     * resets the flag.
     */
    private boolean mCurrentResultEmpty = false;
    private String mSource;
	@Override
	public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
		// Closes the cursor currently held before the provider is switched.
		Cursor old = getCursor();

		if (old != null)
			old.close();

		super.setFilterQueryProvider(filterQueryProvider);
	}

    public void setEventSource(String source){
        mSource = source;
    }

	public Cursor runQueryOnBackgroundThread (CharSequence constraint) {
		Cursor cursor;
		if (getFilterQueryProvider() != null)
			cursor = getFilterQueryProvider().runQuery(constraint);
		else {
	        // A null constraint searches for the empty string.
	        cursor = SearchDataObject.getInstance().searchTickersCursor(constraint!=null?constraint.toString():"");
            if(cursor.getCount() == 0){
                if(!mCurrentResultEmpty){
                    TrackingManager.trackEvent("stock_search","no_results_found","text",constraint);
                }
                mCurrentResultEmpty = true;
            }else{
                mCurrentResultEmpty = false;
            }
		}

		return cursor;
	}

	@Override
	public String convertToString(Cursor cursor) {
		// Slug aapl with content Apple gives AAPL-Apple.
		return cursor.getString(cursor.getColumnIndexOrThrow("slug")).toUpperCase() + "-" + cursor.getString(cursor.getColumnIndexOrThrow("content"));
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.slug)).setText(cursor.getString(cursor.getColumnIndexOrThrow("slug")).toUpperCase());
		((TextView) view.findViewById(R.id.content)).setText(cursor.getString(cursor.getColumnIndexOrThrow("content")));
		// The tag holds the slug as stored, not upper-cased.
		view.setTag(cursor.getString(cursor.getColumnIndexOrThrow("slug")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		
		if (mIsAction){
			final View view = inflater.inflate(R.layout.search_dropdown_action_item, parent, false);
			return view;
		} else {
			final View view = inflater.inflate(R.layout.search_dropdown_view_item, parent, false);
			return view;
		}
	}
	
	@Override
	protected void onContentChanged() {
		super.onContentChanged();
	}

    public SearchCursorAdapter(Context context, boolean isAction) {
		// Starts with no cursor.
		super(context, null);
		
		mIsAction = isAction;
	}

}
