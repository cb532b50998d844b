package sa.ui.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sa.galralio.ContentAd;
import sa.ui.widget.GUI;
import sa.ui.widget.SAWebView;

/**
 * Shows a ContentAd's HTML in the content web view with no page scripts, scroll listeners, link
 * handling or page-view tracking, and its content is always ready. The constructor sets the web
 * view's initial zoom so the ad fits the visible height.
 */
public class ContentAdItem extends ContentItem {

	ContentAd mContentAd;
	
	protected ContentAdItem(Context context, SAWebView webView, ContentAd contentAd) {
		super(context, webView);
		mContentAd = contentAd;

		int statusbarHeight = GUI.getStatusBarHeight();
		int actionbarHeight = GUI.getActionBarHeight(context);
		int defaultHeight = 800;
		int contentHeight = (int) GUI.getScreenHeight(context) - actionbarHeight - statusbarHeight;

		// Landscape assumes a 480 px ad height and portrait 800; any other orientation keeps 800.
		switch (GUI.getOrientation()) {
		case Configuration.ORIENTATION_LANDSCAPE:
			defaultHeight = 480;
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			defaultHeight = 800;
			break;

		}
		
		// Scale the ad so its default height fills the visible content area
		double scale = (double) contentHeight / defaultHeight * 100.0;
		// Example: a 1920 px screen minus a 168 px action bar and a 72 px status bar leaves 1680
		// px. In portrait, 1680 / 800 * 100 = 210, so the initial scale is 210 percent.
		webView.setInitialScale((int) Math.floor(scale));
	}
	
	@Override
	public WebViewClient getWebViewClient() {
		return new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		};
	}

	@Override
	public void addJavascriptInterface(SAWebView webView) {
		// no JS...
	}

	@Override
	public SAWebView.OnScrollChangedListener getOnScrollChangedListener() {
		return null;
	}

	@Override
	public SAWebView.OnScrollEndListener getOnScrollEndListener() {
		return null;
	}

	@Override
	protected boolean actionBarResolver(String url) {
		return false;
	}

	@Override
	public boolean canShowContent() {
		return true;
	}

	@Override
	public String getContent() {
		return mContentAd.getAdHtml();
	}

	@Override
	public void trackPageView(boolean isBack) {
		return;

	}

}
