/*
 * FrameLayout that stacks a ScrollWebView, a hidden full-size overlay and a circular progress bar
 * used as a pull-to-refresh indicator. The bar starts one height above the top. While a drag is
 * under way, the web view's over-scroll callbacks slide it down when pulling at the top and back
 * up otherwise. On finger lift, if the bar is near the top, it refreshes purchases, spins the bar
 * and reloads the page. A PageLoadedEvent from EventBus carrying this web view's id ends the
 * refresh. Common WebView calls are forwarded, and the current URL survives state saving.
 */
package com.wellazo.webwrapper.views;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.billing.BillingManager;
import com.wellazo.webwrapper.bridges.WebViewProcessException;

import app.concurrency.FileLogging;
import app.events.PageLoadedEvent;

import java.util.UUID;

import kotlin.text.StringsKt;

import listeners.ListenerInstaller;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class WebPage extends FrameLayout {

    /**
     * Pull indicator. Its y position is 0 when fully shown and minus its height when hidden above
     * the top.
     */
    public final CircularProgressBar progressBar;
    /**
     * Shared by every web view made by createWebView, and moves the progress bar in response to
     * over-scroll.
     */
    public final ScrollWebView.OnScrollByListener scrollListener;
    /**
     * The web view that all the forwarding methods act on.
     */
    public ScrollWebView webView;

    /**
     * Set by a move event and cleared on lift or cancel. The bar moves only while this is true.
     */
    public boolean dragging;
    public boolean refreshing;
    /**
     * True when the bar has been pulled close enough to the top that lifting the finger starts a
     * refresh.
     */
    public boolean pullReady;

    /**
     * Full-size overlay, added GONE and stacked between the web view and the progress bar.
     */
    public final View blurView;

    public WebPage(Context context) {
        this(context, null);
    }

    public WebPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        progressBar = new CircularProgressBar(context, null);
        // A 40dp square placed at the top, centred horizontally.
        progressBar.setLayoutParams(new FrameLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, progressBar.getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, progressBar.getResources().getDisplayMetrics()),  Gravity.CENTER_HORIZONTAL));
        progressBar.setProgressMax(100);
        // Shows a fixed 45% arc while pulling, and spins only in indeterminate mode during a
        // refresh.
        progressBar.setProgress(45);
        progressBar.setIndeterminateMode(false);
        progressBar.setProgressBarColor(context.getColor(R.color.colorAccent));
        progressBar.setBackgroundProgressBarWidth(20f);
        progressBar.setBackgroundProgressBarColor(context.getColor(android.R.color.white));

        scrollListener = new ScrollWebView.OnScrollByListener() {
            @Override
            public void onScrollBy(int deltaY, int scrollY) {
                // Ignores scrolls when no drag is under way or while a refresh is already running.
                if (dragging && !refreshing) {
                    // At the top of the page and pulling down (deltaY not above 0), the bar moves
                    // down by 20% of the pull, never below y 0. Example: deltaY -50 moves it 10px
                    // lower.
                    if (scrollY == 0 && deltaY <= 0 && !refreshing) {
                        if (progressBar.getY() - deltaY * 0.2f <= 0f) {
                            float y = Math.min(0f, progressBar.getY() - deltaY * 0.2f);
                            progressBar.setY(y);
                        }
                    } else if (deltaY >= 0) {
                        if (progressBar.getY() - deltaY * 0.2f >= -getProgressBarHeight()) {
                            float y = Math.max(-getProgressBarHeight(), progressBar.getY() - deltaY * 0.2f);
                            progressBar.setY(y);
                        }
                    }
                    // Ready when within 5% of its height of y 0. Example: with a 100px bar the
                    // threshold is 5px, so y -4 is ready and y -6 is not.
                    pullReady = Math.abs(progressBar.getY()) < getProgressBarHeight() / 100 * 5;
                }
            }
        };

        View blurView = new View(context);
        blurView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blurView.setBackgroundColor(context.getColor(R.color.blur));
        blurView.setVisibility(GONE);
        this.blurView = blurView;

        // Create and add the web view to the container
        webView = createSafeWebView();
        addView(webView);

        // Add the blur view to the container
        addView(this.blurView);

        // Add the progress bar to the container
        addView(progressBar);

        // Runs once after the first layout, removing itself first, and lifts the bar by its height
        // so it starts hidden above the top.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                progressBar.setY(progressBar.getY() - getProgressBarHeight());
            }
        });
    }

    /**
     * Before the bar is measured its height is 0, so the 40dp it was given is used instead.
     */
    private float getProgressBarHeight() {
        return progressBar.getHeight() > 0
                ? progressBar.getHeight()
                : TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
    }

    /**
     * The random id lets onPageFishLoading match a PageLoadedEvent to this web view.
     */
    public final ScrollWebView createWebView() {
        ScrollWebView sc = new ScrollWebView(getContext());
        sc.setId(UUID.randomUUID().hashCode());
        sc.setOnScrollByListener(scrollListener);
        // Set transparent background
        sc.setBackgroundColor(ContextCompat.getColor(sc.getContext(), android.R.color.transparent));
        return sc;
    }

    /**
     * Called from the constructor, where webView is still null. On the guarded path a failed first
     * attempt is reported and falls through to a second createWebView call, whose exceptions are
     * not caught.
     */
    public final ScrollWebView createSafeWebView() {
        // On Android 11 (R) and later, when the manufacturer is "samsung" (ignoring case),
        // the first creation is guarded.
        if (StringsKt.equals(Build.MANUFACTURER, "samsung", true) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            FileLogging.logMessage("Check samsung web data directory suffix");
            ListenerInstaller.install(getContext());

            try {
                return createWebView();
            } catch (RuntimeException e) {
                try {
                    if (webView != null) {
                        webView.setOnScrollByListener(null);
                        webView.destroy();
                    }
                    // Retry with a data directory suffix specific to this process
                    WebView.setDataDirectorySuffix("$" + Application.getProcessName() + "-" + android.os.Process.myPid());
                } catch (Exception dataDirException) {
                    FileLogging.logMessage("WebPage setDataDirectorySuffix error " + dataDirException.getMessage());
                    FileLogging.reportException(new WebViewProcessException(dataDirException), false);
                }
                FileLogging.logMessage("Create webView after exception");
                FileLogging.reportException(new WebViewProcessException(e), true);
            }
        }
        // The second attempt after a failure on the guarded path, and the only attempt on all
        // other devices.
        return createWebView();
    }

    /**
     * These forwarders act on whatever webView currently holds, so they must be called after
     * construction.
     */
    public final void loadUrl(@NonNull String url) {
        webView.loadUrl(url);
    }

    @NonNull
    public final WebSettings getSettings() {
        return webView.getSettings();
    }

    public final String getUrl() {
        return webView.getUrl();
    }

    public final void setWebViewClient(@NonNull WebViewClient webViewClient) {
        webView.setWebViewClient(webViewClient);
    }

    public final void setDownloadListener(DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
    }

    public final void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    /**
     * Registered only while attached, so PageLoadedEvent reaches onPageFishLoading on the main
     * thread for as long as the view is on screen.
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * With refreshEnabled false, pull-to-refresh is bypassed entirely. Every branch returns the
     * superclass result, so touches still reach the web view.
     */
    @Override
    public final boolean onInterceptTouchEvent(@Nullable MotionEvent event) {
        if (!refreshEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        if (event != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragging = true;
                    return super.onInterceptTouchEvent(event);
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    return super.onInterceptTouchEvent(event);
                // On lift, a ready pull shows the bar, asks billing to query purchases once it is
                // ready, starts the spinner and reloads. Any other lift hides the bar again.
                case MotionEvent.ACTION_UP:
                    if (!refreshing && pullReady) {
                        progressBar.setY(0);
                        pullReady = false;
                        BillingManager billingManager = BillingManager.Companion.getInstance();
                        billingManager.runWhenReady(() -> billingManager.queryPurchases());
                        setRefreshing(true);
                        webView.reload();
                    } else {
                        progressBar.setY(-getProgressBarHeight());
                    }
                    dragging = false;
                    return super.onInterceptTouchEvent(event);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Returns early when the state does not change, so repeated calls never shift the bar twice.
     * Turning refresh off moves the bar up by its height, for example from 0 back to minus its
     * height.
     */
    public final void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            this.refreshing = refreshing;
            return;
        }

        CircularProgressBar progressBar = this.progressBar;
        float y;

        if (refreshing) {
            y = 0f;
            progressBar.setIndeterminateMode(true);
        } else {
            progressBar.setIndeterminateMode(false);
            y = progressBar.getY() - getProgressBarHeight();
        }
        progressBar.setY(y);

        this.refreshing = refreshing;
    }

    /**
     * Checked on every intercepted touch, so it can be switched at any time.
     */
    public boolean refreshEnabled = true;

    /**
     * Ends the refresh only when the event's id matches this page's web view and a refresh is
     * running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPageFishLoading(@NonNull PageLoadedEvent event) {
        if (webView.getId() == event.webViewId && refreshing) {
            setRefreshing(false);
        }
    }

    @NonNull
    @Override
    public final Parcelable onSaveInstanceState() {
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.url = webView.getUrl();
        return savedState;
    }

    /**
     * Restores by loading the saved URL again. A null URL leaves the web view as it is.
     */
    @Override
    public final void onRestoreInstanceState(@NonNull Parcelable state) {
        if (state instanceof SavedState) {
            super.onRestoreInstanceState(((SavedState)state).getSuperState());
            String url = ((SavedState)state).url;
            if (url != null) {
                webView.loadUrl(url);
            }
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * Parcel layout after the superclass state: an int flag, then the URL only when the flag is 1.
     * createFromParcel must read them in the same order that writeToParcel writes them.
     */
    public static final class SavedState extends BaseSavedState {

        @Nullable
        public String url;

        public final static Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                SavedState savedState = new SavedState(source);
                // A missing flag or a flag of 0 leaves url null, so an empty URL comes back as
                // null.
                Integer i = source != null ? source.readInt() : null;
                if (i != null && i == 1) {
                    savedState.url = source.readString();
                }
                return savedState;
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
        }

        @Override
        public final void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Null and empty URLs both write flag 0 and no string.
            if (url == null || url.length() == 0) {
                out.writeInt(0);
            } else {
                out.writeInt(1);
                out.writeString(url);
            }
        }

    }
}
