/*
 * Represents one piece of content that is shown in an SAWebView. The static getContentItem factory
 * picks the subclass from the content type. Subclasses supply the page HTML, the WebViewClient,
 * the scroll listeners and the JavaScript bindings, and they resolve in-page action URLs. The base
 * class holds the context and web view they share, the action-bar URL pattern and the
 * next/previous helpers. Those helpers record a tracking event and then ask the hosting
 * ContentActivity to move.
 */
package sa.ui.adapter;

import android.content.Context;
import android.webkit.WebViewClient;

import java.util.regex.Pattern;

import sa.alrevo.ContentActivity;
import sa.galralio.Article;
import sa.galralio.Content;
import sa.galralio.ContentAd;
import sa.galralio.MarketCurrent;
import sa.welrolor.TrackingManager;
import sa.ui.widget.SAWebView;

public abstract class ContentItem {

	public static String BOOKMARKED_KEY = "is_bookmarked_clicked";

	protected final Pattern mActionBarPattern;

	final Context context;
	final SAWebView webView;

	protected ContentItem(Context context, SAWebView webView) {
		mActionBarPattern = Pattern.compile("^sa://(?:(share)|(add)|(next)|(prev))(/bottom|/end)?$");
		this.context = context;
		this.webView = webView;
	}

	public static ContentItem getContentItem(Context context, SAWebView webView, Content content) {
		if (content.getContentType() == Content.ContentType.MC) {
			return new MCItem(context, webView, (MarketCurrent) content);
		} else if (content.getContentType() == Content.ContentType.Ad) {
			return new ContentAdItem(context, webView, (ContentAd) content);
		}
		// Every type other than MC and Ad is cast to Article, so such content must be an Article.
		return new ArticleItem(context, webView, (Article) content);
	}

	public abstract WebViewClient getWebViewClient();

	public abstract SAWebView.OnScrollChangedListener getOnScrollChangedListener();

	public abstract SAWebView.OnScrollEndListener getOnScrollEndListener();

	public abstract String getContent();

	protected abstract boolean actionBarResolver(String url);

	public abstract void addJavascriptInterface(SAWebView webView);

	public abstract boolean canShowContent();

	protected void nextItem(String action) {
        TrackingManager.trackEvent("content_navigation", action);
		// The event is tracked even when the context is not a ContentActivity; in that case
		// nothing moves.
		if (context instanceof ContentActivity) {
			((ContentActivity) context).setNextItem();
		}
	}

	protected void previousItem(String action) {
        TrackingManager.trackEvent("content_navigation", action);
		if (context instanceof ContentActivity) {
			((ContentActivity) context).setPreviousItem();
		}
	}

    public abstract void trackPageView(boolean isNext);

}
