/*
 * Loads the comment page for an Article or a MarketCurrent into a web view and records a page view
 * for it. onStart builds the URL from base_url, a type ("article" or "mc"), the item id and
 * page=1. The touch listener calls page scripts to scroll the comment list. Other object types
 * load nothing and track nothing.
 */
package sa.quarevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.wellazo.webwrapper.R;

import sa.galralio.Article;
import sa.galralio.MarketCurrent;
import sa.welrolor.TrackingManager;
import sa.ui.widget.SAWebView;

public class CommentsFragment extends CoreFragment implements View.OnTouchListener {
	
	private static String TAG = CommentsFragment.class.getSimpleName();
	private SAWebView commentView;
    private Object obj;

	public CommentsFragment( Object argument) {
		super();
        obj = argument;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		commentView = new SAWebView(mActivity);
		return commentView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		commentView.setOnTouchListener(this);
		// Only Article and MarketCurrent produce a URL; any other argument leaves the web view
		// empty.
		if(obj instanceof Article) {
		String url =  getString(R.string.base_url)+"/iphone_data/get_comments?type=article&id="+((Article)obj).articleId+"&page=1";
		commentView.loadUrl(url);
		} else if (obj instanceof MarketCurrent) {
			String url =  getString(R.string.base_url)+"/iphone_data/get_comments?type=mc&id="+((MarketCurrent)obj).mcId+"&page=1";
			commentView.loadUrl(url);
		}
		sendPageViewEvent(false);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())
	    {
	        case MotionEvent.ACTION_DOWN:
	            // Calls scrollDown() when less than one view height of content remains below the
	            // visible area. Example: height 800, scrollY 500 and content height 2000 give
	            // 1600+500=2100 > 2000, so it fires.
	            if (commentView.getHeight() * 2 + commentView.getScrollY() > commentView.getContentHeight())
	            {
	                commentView.runJavascript("scrollDown()");
	            }        
	            break;
	        case MotionEvent.ACTION_UP:
	        	commentView.runJavascript("scrollUp()");
	            break;
	    }
	    // Returning false lets the web view still handle the touch itself, so normal scrolling and
	    // taps keep working.
	    return false;
	}
	
	@Override
	public void sendPageViewEvent(boolean isBack) {
		// Articles are tracked under "ar/" with getId(), and market currents under "mc/" with
		// mcId.
		if(obj instanceof Article){
			TrackingManager.trackPageView("comments", "ar/"+((Article)obj).getId(), isBack);
		} else if(obj instanceof MarketCurrent){
			TrackingManager.trackPageView("comments", "mc/"+((MarketCurrent)obj).mcId, isBack);
		}

	}
}
