package sa.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's page view: JavaScript on, pages from the HTML asset templates, scroll and
 * scroll-end listeners, and plain links opened outside the page.
 */
public class SAWebView extends WebView {

	public interface OnContentScrollVertically {
		void onMove(boolean isDown);
	}

	public interface OnScrollChangedListener {
		void onScroll(int l, int t);
	}

	public interface OnScrollEndListener {
		void onScrollEnd();
	}

	private static final String ASSETS = "file:///android_asset/";
	private OnScrollChangedListener mScrollChangedListener;
	private OnScrollEndListener mScrollEndListener;

	public SAWebView(Context context) {
		this(context, null);
	}

	public SAWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}

	public static String readFile(Context context, String assetPath) throws IOException {
		InputStream in = context.getAssets().open(assetPath);
		try {
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			in.close();
		}
	}

	public void loadHtmlContent(String html) {
		loadDataWithBaseURL(ASSETS + "html/", html, "text/html", "UTF-8", null);
	}

	public void loadFromFile(String file) {
		loadUrl(ASSETS + file);
	}

	public void loadFromFile(String file, String params) {
		loadUrl(ASSETS + file + (params.length() > 0 ? "?" + params : ""));
	}

	public void runJavascript(String script) {
		evaluateJavascript(script, null);
	}

	/** Links the page itself does not handle open with a VIEW intent. */
	public boolean shouldOverrideUrlLoading(String url) {
		if (url.startsWith("http")) {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
		return true;
	}

	/** True while the page is zoomed wider than the view, so its own horizontal scroll wins. */
	public boolean isImgScrollMode() {
		return canScrollHorizontally(1) || canScrollHorizontally(-1);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}

	public void setOnScrollEndListener(OnScrollEndListener listener) {
		mScrollEndListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollChangedListener != null) {
			mScrollChangedListener.onScroll(l, t);
		}
		if (mScrollEndListener != null && !canScrollVertically(1)) {
			mScrollEndListener.onScrollEnd();
		}
	}
}
