package sa.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.regex.Matcher;

import sa.ApplicationState;
import sa.alrevo.ContentActivity;
import sa.alrevo.CoreActivity;
import sa.obtedex.IDataResponseEventListener;
import sa.galralio.Feed;
import sa.galralio.MarketCurrent;
import sa.galralio.User;
import sa.welrolor.MCManager;
import sa.welrolor.TrackingManager;
import sa.ui.widget.SAWebView;

public class MCItem extends ContentItem implements IDataResponseEventListener {
    private final String TAG = "MCItem";
	private MarketCurrent mMc;
	private static String htmlFile = null;

	public MCItem(Context context, SAWebView webView, MarketCurrent mc) {
		super(context, webView);
		mMc = mc;
	}

	@Override
	public WebViewClient getWebViewClient() {
		return new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (context instanceof ContentActivity && !User.getInstance().isSyncUser()) {
					((ContentActivity)context).closeAppCoreOpenSetup(CoreActivity.LogType.UNREGISTER);
					
				} else if (url.startsWith("sa://shown_comments")) {
					TrackingManager.trackEvent("currents/post", "comments_section");
					return true;
				}else if (url.startsWith("sa://comments_end")) {
					TrackingManager.trackEvent("currents/post", "comments_end");
					return true;
				}else if (url.startsWith("sa://comments")) {
					((ContentActivity) context).showComments(mMc);
					
				}else if (url.startsWith("sa://question_mark")) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setMessage(mMc.correctionReason).setPositiveButton("OK", null);
					AlertDialog alertDialog = dialogBuilder.create();
					alertDialog.show();
				} else {
					// URLs that are not action-bar URLs fall through to the web view's own
					// handling, which decides whether the load proceeds.
					if (actionBarResolver(url)) {
						return true;
					}
					return webView.shouldOverrideUrlLoading(url);
				}
				
				// Branches that handled the URL return true, so the WebView does not navigate.
				return true;
			}

			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Sent after every finished page with the post id and the type "mc".
				Intent showCommentIntent = new Intent("EXTRA_SHOW_COMMENTS");
				showCommentIntent.putExtra("content_id", mMc.mcId);
				showCommentIntent.putExtra("content_type", "mc");
				view.getContext().sendBroadcast(showCommentIntent);
			}
		};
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
		Matcher m = mActionBarPattern.matcher(url);
		if(!m.matches())
			return false;
		
		// find the first matched action group
		int groupsNumber = m.groupCount();		
		int group = 1;
		for(group = 1; group <= groupsNumber; ++group)
			if (m.group(group) != null)
				break;
		boolean isBottomActionBar = (m.group(5) != null);
		
		switch (group) {
		case 1:
            TrackingManager.trackEvent("currents/post", isBottomActionBar ? "mc_end_share" : "share_top");
			if (mMc != null)
				mMc.share(context);
			break;
		case 2:
			// The add action is consumed without doing anything, but the URL still counts as
			// handled.
			break;
		case 3:
			nextItem(isBottomActionBar ? "next_bottom" : "next");
			break;
		case 4:
			previousItem(isBottomActionBar ? "prev_bottom" : "prev");
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void addJavascriptInterface(SAWebView webView) {
	}

	@Override
	public boolean canShowContent() {
		// An empty body triggers a fetch and returns false; the page is loaded later from
		// onResponse.
		if (mMc.content.length() > 0)
			return true;
		refreshData(false);
		return false;
	}

	private void showProgressBar(boolean visible) {
	}

	@Override
	public String getContent() {
		// The template is static, so it is read once for all items and the tablet or phone choice
		// is made on the first call. A failed read caches an empty string, and later calls do not
		// retry.
		if (htmlFile == null) {
			try {
				if (ApplicationState.isTablet()) {
					htmlFile = SAWebView.readFile(context, "html/current_post_tablet.html");
				} else {
					htmlFile = SAWebView.readFile(context, "html/current_post.html");
				}
			} catch (Exception e) {
				htmlFile = "";
			}
		}

		String dateSymbolsString = mMc.publishTimeForPage();
		String mainSymbolString = "";
		String[] symbols = mMc.getSymbols();
		if (symbols.length > 0) {
			mainSymbolString = symbols[0];			
			// Only the first symbol is shown, upper-cased and joined with " | " on tablets or " •
			// " otherwise; symbols ["aapl","msft"] append "AAPL".
			dateSymbolsString = dateSymbolsString + (ApplicationState.isTablet()?" | ":" \u2022 ") + mainSymbolString.toUpperCase();
		}

		boolean hasCorrection = ((mMc.correctionTime != null) && (mMc.correctionTime.length() > 0));
		
		// The template receives six values in this order: title, date and symbol line, body, ad
		// script, correction style and correction sentence. The last two are empty when there is
		// no correction time.
		String finHtmlFile = 
				String.format(htmlFile, 
						mMc.title,  
						dateSymbolsString,
						mMc.content, 
						mMc.adScript,
						hasCorrection ? "style='inline-block'" : "",
						hasCorrection ? "This was corrected on " + mMc.correctionTime + "." : "");

		return finHtmlFile;
	}

	@Override
	public void onResponse(ArrayList<?> values) {
		showProgressBar(false);
		// Only the first post of the first feed is used; an empty result or a missing post is
		// handled as an error.
		Feed loadedFeed = values.isEmpty() ? null : (Feed) values.get(0);
		if (loadedFeed != null && loadedFeed.mcs != null && !loadedFeed.mcs.isEmpty() && loadedFeed.mcs.get(0) != null ) {
			mMc = loadedFeed.mcs.get(0);
			webView.loadHtmlContent(getContent());
		} else {
			onError();
		}
	}

	@Override
	public void onError() {
		showProgressBar(false);
        TrackingManager.trackEvent("currents/post", "server_error");
	}

	public void refreshData(boolean showProgress) {
		showProgressBar(true);
		MCManager mcm = new MCManager(context, this);
        mcm.configRetries(false, false);
		// Fetches by this post's id alone, with both retry options turned off.
		mcm.getValueWithKeysInArray(new String[] { mMc.mcId }, 86400);
	}

    @Override
    public void trackPageView(boolean isBack) {
        TrackingManager.trackMcPageView(mMc, isBack);
    }
}
