/*
 * A horizontal row holding an autocomplete field backed by SearchCursorAdapter and a remove icon
 * that stays hidden until a click handler is given. Suggestions are queried from the first typed
 * character. When a suggestion is picked, the listener receives the tag of the chosen row view as
 * the slug. setEventSource passes its value straight to the adapter.
 */
package sa.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wellazo.webwrapper.R;

import sa.calnovan.TextUtils;
import sa.obtedex.ISearchEventListener;
import sa.ui.adapter.SearchCursorAdapter;

/**
 * A ticker field with suggestions from the local tickers table and an "x" button; a picked
 * suggestion hands its slug to the listener.
 */
public class SearchView extends LinearLayout {

	private final AutoCompleteTextView mField;
	private final ImageView mXButton;
	private final SearchCursorAdapter mAdapter;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mField = new AutoCompleteTextView(context);
		mField.setSingleLine(true);
		mField.setThreshold(1);
		mAdapter = new SearchCursorAdapter(context, false);
		mField.setAdapter(mAdapter);
		// Width 0 with weight 1 lets the field take all the space the button leaves.
		addView(mField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mXButton = new ImageView(context);
		mXButton.setImageResource(R.drawable.ic_action_remove);
		mXButton.setVisibility(View.GONE);
		addView(mXButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setHint(String hint) {
		mField.setHint(hint);
	}

	public void setEventSource(String source) {
		mAdapter.setEventSource(source);
	}

	public void setAutoCompleteTextViewStyle(int style) {
		mField.setTextAppearance(style);
	}

	public void setOnItemClickListener(final ISearchEventListener listener) {
		mField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The slug is the row view's tag, so the adapter's rows must carry a String tag or
				// this cast fails.
				listener.onSelectedSlug((String) view.getTag());
			}
		});
	}

	public void setXBtnOnClick(View.OnClickListener listener) {
		mXButton.setOnClickListener(listener);
		// Giving a handler is what makes the button visible; this class has no call that hides it
		// again.
		mXButton.setVisibility(View.VISIBLE);
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return mField;
	}

	public void showKeyboard(Activity activity) {
		TextUtils.showKeyboard(activity, mField);
	}
}
