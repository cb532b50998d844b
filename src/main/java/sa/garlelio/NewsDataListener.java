/*
 * Fetches values for one news filter through SymbolDataManager, using the Sectors feed kind, and
 * relays responses and errors to a wrapped listener. The stored response code is added when that
 * listener implements IMultiDataResponseEventListener. The constructors that take a Context run
 * refreshNewsData immediately. refreshNewsData and getMoreNewsData each build a new manager with
 * this object as the callback, so the results of both arrive through the same onResponse with the
 * same code.
 */
package sa.garlelio;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import sa.obtedex.IDataResponseEventListener;
import sa.welrolor.SymbolDataManager;
import sa.welrolor.SymbolDataManager.FeedFilter;

public class NewsDataListener implements	IDataResponseEventListener {

	private int responseCode = -1;
	private IDataResponseEventListener listener = null;
	private String newsFilter;

	public NewsDataListener(IDataResponseEventListener listener, int responseCode, String newsFilter) {
		this.responseCode = responseCode;
		this.listener = listener;
		this.newsFilter = newsFilter;

	}

	public NewsDataListener(IDataResponseEventListener listener, Context context, String newsFilter) {
		this( listener, context,-1, newsFilter);
	}

	public NewsDataListener(IDataResponseEventListener listener, Context context,
			int responseCode, String newsFilter) {
		this(listener, responseCode, newsFilter);
		refreshNewsData(context);
	}

	public void refreshNewsData(Context context) {

		Log.d("NewsDataListener", "refreshNewsData");
		int days = 120;
		SymbolDataManager dm = new SymbolDataManager(context, this, 30);
		dm.setFeedKind(FeedFilter.Sectors);
		dm.getValueWithKeysInArray(new String[] {newsFilter},
				days);
	}
	/**
	 * refreshNewsData passes a 120-day span, but this passes 0 days plus the caller's
	 * youngestNewsTimestamp to the manager's three-argument lookup.
	 */
	public void getMoreNewsData(Context context, long youngestNewsTimestamp) {

		Log.d("NewsDataListener", "refreshNewsData");
		int days = 0;
		SymbolDataManager dm = new SymbolDataManager(context, this, 30);
		dm.setFeedKind(FeedFilter.Sectors);
		dm.getValueWithKeysInArray(new String[] {newsFilter},
				days, youngestNewsTimestamp);
	}

	@Override
	public void onResponse(ArrayList<?> values) {
		Log.d("NewsDataListener", "onResponse invoked");
		if (listener instanceof IMultiDataResponseEventListener)
			((IMultiDataResponseEventListener) listener).onResponse(
					responseCode, values);
		else
			listener.onResponse(values);
	}

	@Override
	public void onError() {
		listener.onError();
		
	}

}
