/*
 * Adapts data-manager callbacks for one filter key to a wrapped listener. refreshArticlesData asks
 * a new DashboardManager for values under articlesFilter, with this object as the callback, and
 * onResponse or onError passes the result on. The constructors that take a Context start that
 * fetch at once; the one without a Context only stores its arguments.
 */
package sa.garlelio;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import sa.obtedex.IDataResponseEventListener;
import sa.welrolor.DashboardManager;

public class ArticlesDataListener implements	IDataResponseEventListener {

	private int responseCode = -1;
	private IDataResponseEventListener listener = null;
	private String articlesFilter;

	public ArticlesDataListener(IDataResponseEventListener listener, int responseCode, String articlesFilter) {
		this.responseCode = responseCode;
		this.listener = listener;
		this.articlesFilter = articlesFilter;

	}

	public ArticlesDataListener(IDataResponseEventListener listener, Context context, String articlesFilter) {
		this( listener, context,-1, articlesFilter);
	}

	public ArticlesDataListener(IDataResponseEventListener listener, Context context,
			int responseCode, String articlesFilter) {
		this(listener, responseCode, articlesFilter);
		refreshArticlesData(context, false);
	}

	public void refreshArticlesData(Context context, boolean download) {

		Log.d("NewsDataListener", "refreshArticlesData");
		int days = 0;
		DashboardManager dm = new DashboardManager(context, this);
		dm.getValueWithKeysInArray(new String[] {articlesFilter},
				days);
	}

	@Override
	public void onError() {
		listener.onError();

	}

	@Override
	public void onResponse(ArrayList<?> values) {
		
		Log.d("NewsDataListener", "onResponse invoked");
		// A listener that can take a code gets responseCode along with the values, so it can tell
		// which request answered. The code is -1 unless one was given. Any other listener gets the
		// values alone.
		if (listener instanceof IMultiDataResponseEventListener)
			((IMultiDataResponseEventListener) listener).onResponse(
					responseCode, values);
		else
			listener.onResponse(values);
	}

}
