/*
 * Shows a page in an SAWebView, loading either a URL or a local file as chosen by the factory
 * arguments. The factories store a title resource together with a path resource, an external URL
 * or a file name with optional params. onCreate turns these into mType, mUrl, mFile and mParams,
 * and reload uses those fields each time the fragment starts while online. The WebViewClient
 * handles a special reload link, reports the network error when a page finishes offline, and
 * passes the app version to the disclosure page.
 */
package sa.quarevex;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellazo.webwrapper.R;

import sa.ApplicationState;
import sa.fragmentlisteners.INoNetworkListener;
import sa.welrolor.TrackingManager;
import sa.ui.widget.SAWebView;
import sa.calnovan.ConnectionChangeReceiver;

public class WebViewFragment extends CoreFragment {
	
	/**
	 * Path and URL arguments both give TYPE_PATH; only a "file" argument selects TYPE_FILE.
	 */
	public static final int TYPE_PATH = 1;
	public static final int TYPE_FILE = 2;
	 
	private static final String TAG = WebViewFragment.class.getSimpleName();
	private int mType;
	private SAWebView mWebView;
	private int mPathID;
	private String mFile;
	private String mParams;
	private String mUrl;
	private String mTitle;
	private INoNetworkListener listener = new INoNetworkListener() {
		@Override
		public void onNoNetworkError() {
			showProgressBar(false);
			// The error text is shown only while the fragment is attached, because getString needs
			// a context.
			if (isAdded()) {
				showErrorMsg(getString(R.string.internet_required_message), null, null, false);
			}
		}
	};
    
    /**
     * pathid is a string resource whose text onCreate appends to base_url.
     */
    public static WebViewFragment newInstance(int titleid, int pathid) {
    	Log.i(TAG, "WebViewFragment - newInstance 1");
    	WebViewFragment webViewFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putInt("title_id", titleid);
        args.putInt("path_id", pathid);
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    /**
     * The ExternalURL wrapper keeps this overload apart from the String file overload; only the
     * plain string is stored.
     */
    public static WebViewFragment newInstance(int titleid, ExternalURL url) {
    	Log.i(TAG, "WebViewFragment - newInstance 2");
    	WebViewFragment webViewFragment = new WebViewFragment();
    	Bundle args = new Bundle();
    	args.putInt("title_id", titleid);
    	args.putString("url", url.toString());
    	webViewFragment.setArguments(args);
    	return webViewFragment;
    }
    
    public static WebViewFragment newInstance(int titleid, String file) {
    	Log.i(TAG, "WebViewFragment - newInstance 3");
    	WebViewFragment webViewFragment = new WebViewFragment();
    	Bundle args = new Bundle();
    	args.putInt("title_id", titleid);
    	args.putString("file", file);
    	webViewFragment.setArguments(args);
    	return webViewFragment;
    }
    
    public static WebViewFragment newInstance(int titleid, String file, String params) {
    	Log.i(TAG, "WebViewFragment - newInstance 4");
    	WebViewFragment webViewFragment = new WebViewFragment();
    	Bundle args = new Bundle();
    	args.putInt("title_id", titleid);
    	args.putString("file", file);
    	args.putString("params", params);
    	webViewFragment.setArguments(args);
    	return webViewFragment;
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// getArguments() must be non-null, so the fragment has to be created through a newInstance
    	// factory.
    	if (!getArguments().isEmpty()) {
    		mType = getArguments().containsKey("file") ? TYPE_FILE : TYPE_PATH;
    		mTitle = getString(getArguments().getInt("title_id"));
    		// Without "path_id", mPathID is 0, which matches none of the pages tracked in
    		// sendPageViewEvent.
    		mPathID = getArguments().containsKey("path_id") ? getArguments().getInt("path_id") : 0;
    		// A path takes precedence over a URL; if the path resource reads "help", mUrl is the
    		// base_url text followed by "help".
    		if (getArguments().containsKey("url") || getArguments().containsKey("path_id")) {
	    		mUrl = getArguments().containsKey("path_id")
						? getString(R.string.base_url)+(getString(mPathID))
						: getArguments().getString("url");
    		}
    		
    		if (getArguments().containsKey("url")) {
    			// Only URL pages show the spinner at creation; reload shows it for every type.
    			showProgressBar(true);
    		}
    		
    		// Missing keys become "", so a file opened without params still takes the two-argument
    		// loadFromFile call in reload.
    		mFile = getArguments().containsKey("file") ? getArguments().getString("file") : "";
    		mParams = getArguments().containsKey("params") ? getArguments().getString("params") : "";
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The web view is recreated on each onCreateView, so setWebViewClient and
    	// setOnScrollEndListener only take effect after this has run.
    	mWebView = new SAWebView(mActivity);
    	mWebView.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    	
    	mWebView.setWebViewClient(new WebViewClient() {
    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
    			boolean res;
    			if (url.equals("sa://reload")) {
    				TrackingManager.trackEvent(
    						mTitle.toLowerCase().replaceAll("[^a-z]+", "_"),
    						"refresh_button_clicked");
    				reload();
    				res = true;
    			} else {
    				// Every other link is left to SAWebView's own decision.
    				res = mWebView.shouldOverrideUrlLoading(url);
    			}
    			return res;
    		};
    		
    		public void onPageFinished(WebView view, String url) {
    			// Offline, the listener hides the progress bar and says the internet is needed.
    			if (!ConnectionChangeReceiver.isOnline()) {
    				listener.onNoNetworkError();
    			} else {
					// Only the disclosure page gets the version, passed to its setAppVersion
					// function as a quoted string.
					if (isAdded() && mActivity.getString(R.string.menu_disclosure).equals(mTitle)) {
						mWebView.runJavascript("setAppVersion('"
								+ ApplicationState.appVersionCode + "')");
					}

    				showProgressBar(false);
    			}
    		};
    	});
    	
    	return mWebView;
    }
    
    public void setWebViewClient(WebViewClient client) {
    	mWebView.setWebViewClient(client);
    }
    
    public void setOnScrollEndListener(SAWebView.OnScrollEndListener scrollEndListener) {
    	mWebView.setOnScrollEndListener(scrollEndListener);
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Offline, the fragment neither tracks a page view nor loads anything when it starts.
    	if (ConnectionChangeReceiver.isOnline()) {
    		sendPageViewEvent(true);
    		reload();
    	}
    }

    @Override
    public void sendPageViewEvent(boolean isBack) {
    	// Only the privacy, terms and help path resources are tracked; URL and file pages have
    	// mPathID 0 and send nothing.
    	switch (mPathID) {
    		case R.string.privacy_path:
    			TrackingManager.trackPageView("privacy_terms", null, isBack);
    			break;
    		case R.string.terms_path:
    			TrackingManager.trackPageView("terms-of-use", null, isBack);
    			break;
    		case R.string.help_and_support_path:
    			TrackingManager.trackPageView("help_support", null, isBack);
    			break;
    	}
    }

    private void reload() {
    	// The spinner shown here is hidden by onPageFinished or by the no-network listener.
    	showProgressBar(true);
    	switch (mType) {
		case TYPE_PATH:
			mWebView.loadUrl(mUrl);
			break;
			
		case TYPE_FILE:
			if (mParams != null) {
				mWebView.loadFromFile(mFile, mParams);
			} else {
				mWebView.loadFromFile(mFile);
			}
			break;
			
		// mType stays 0 when the arguments were empty, so nothing loads.
		default:
			break;
		}
    }
    
    /**
     * Wraps a URL string so that it selects the URL factory instead of the file factory.
     */
    public static class ExternalURL {
    	
    	private final String mURL;
    	
    	public ExternalURL(String url) {
    		mURL = url;
    	}
    	
    	@Override
    	public String toString() {
    		return mURL;
    	}
    	
    }
}
