/*
 * Receives WebView client callbacks, passes them to registered listeners and adds logging,
 * event-bus posts, HTTP authentication and handling of non-web links. Each instance callback first
 * wraps its arguments in an action object for notifyListeners, which runs it on every listener in
 * list order, and then does its own logging or reporting. The two static methods work without
 * listeners: one reacts to a lost renderer, the other decides whether a link opens outside the web
 * view.
 */
package app.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Toast;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;

import app.concurrency.AndroidUtilsKt;
import app.concurrency.AppPreferences;
import app.concurrency.FileLogging;
import app.events.PageLoadedEvent;
import app.events.RecreateWebViewEvent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import org.greenrobot.eventbus.EventBus;

public final class WebViewClientDelegate {

    /**
     * notifyListeners iterates this list with a for-each, so adding or removing a listener from
     * inside a callback makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public final ArrayList<WebClientListener> listeners = new ArrayList<>();

    public interface WebClientListener {
        void onPageStartedUrl(@Nullable String url);
        void onPageFinished(@Nullable String url);

        void onSslErrorHandled();

        void onHttpAuthRequest();

        void onReceivedError(@Nullable WebResourceRequest request, @Nullable WebResourceError error);
    }

    /**
     * Makes the SSL and auth callbacks final no-ops, so subclasses supply only the page and error
     * callbacks.
     */
    public static abstract class WebClientListenerAdapter implements WebClientListener {
        @Override
        public final void onSslErrorHandled() {}

        @Override
        public final void onHttpAuthRequest() {}
    }

    public void notifyListeners(@NotNull Function1<? super WebClientListener, Unit> action) {
        for (WebClientListener listener : listeners) {
            action.invoke(listener);
        }
    }

    public void onPageStarted(@Nullable WebView view, @Nullable String url, @Nullable Bitmap favicon) {
        notifyListeners(new PageStartedAction(view, url, favicon));

        // The event carries the view's id, or -1 when there is no view, and is posted after the
        // listeners have run.
        EventBus.getDefault().post(new PageLoadedEvent(view != null ? view.getId() : -1));
    }

    public static boolean onRenderProcessGone(@Nullable WebView view, @Nullable RenderProcessGoneDetail detail) {
        // Every renderer loss is reported, whether it crashed or not; with a null detail the
        // message reads "did crash = null".
        WebClientException clientException = new WebClientException("onRenderProcessGone, did crash = "
                + (detail != null ? detail.didCrash() : null) + ", view = " + view);

        FileLogging.reportException(clientException, false);

        // Only a kill by the system with known detail returns true; a null detail or a crash
        // returns false, which under the WebViewClient contract lets the system end the app
        // process.
        if (detail != null && !detail.didCrash()) {

            // Renderer was killed by the system rather than crashing.

            // Notify the event bus subscribers about the lost renderer
            if (view != null) {
                EventBus.getDefault().post(new RecreateWebViewEvent(view.getId()));
            }

            return true; // The app continues executing.
        }

        // Return false if the renderer crashed.
        return false;
    }

    public void onReceivedError(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable WebResourceError error) {
        notifyListeners(new ReceivedErrorAction(view, request, error));

        // The error code is boxed as an Integer when an error exists and replaced by the text
        // "Error" otherwise; a missing description becomes "Undefined". The same pair is built
        // again below, once for the log line and once, without the prefix, as the message of the
        // reported exception.
        Object errorCodeText = error != null ? error.getErrorCode() : "Error";
        CharSequence descriptionText = error != null ? error.getDescription() : null;
        if (descriptionText == null) descriptionText = "Undefined";

        FileLogging.logMessage("onReceivedError error = "  + errorCodeText + " - " + descriptionText);

        Object errorText = error != null ? error.getErrorCode() : "Error";
        CharSequence descEnglish = error != null ? error.getDescription() : null;
        if (descEnglish == null) descEnglish = "Undefined";
        WebClientException clientException = new WebClientException(errorText + " - " + descEnglish);

        FileLogging.reportException(clientException, false);
    }

    public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, final String host, final String realm) {
        notifyListeners(new HttpAuthAction(view, handler, host, realm));

        // Listeners have already been told by this point; a null host, or any host other than the
        // one fixed name compared ignoring case, is logged and reported, and the handler is not
        // called.
        if(host == null || !StringsKt.equals(host, "staging.portal.example", true))
        {
            FileLogging.logMessage("onReceivedHttpAuthRequest third party host, " + host);

            FileLogging.reportException(new WebClientException("onReceivedHttpAuthRequest third party host, " + host), false);

            return;
        }

        if (handler != null) {
            final String userName = !AppPreferences.serverAuthUserName.isEmpty() ? AppPreferences.serverAuthUserName : "";
            final String password = !AppPreferences.serverAuthPassword.isEmpty() ? AppPreferences.serverAuthPassword : "";

            handler.proceed(userName, password);
        }
    }

    public static boolean shouldOverrideUrlLoading(@Nullable WebView view, @Nullable WebResourceRequest request, @Nullable Function0<Unit> onHandled) {
        if (request == null) {
            return false;
        }

        String scheme = request.getUrl().getScheme();

        // Plain web links are loaded by the web view itself
        if (Intrinsics.areEqual(scheme, "http") || Intrinsics.areEqual(scheme, "https")) {
            return false;
        }

        try {
            final String SCHEME_TEL = "tel";
            final String SCHEME_MAILTO = "mailto";
            final String SCHEME_INTENT = "intent";

            // Schemes other than tel, mailto and intent, and a null scheme, keep this view intent
            // carrying the URL.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(request.getUrl());
            if(scheme != null)
            {
                if (SCHEME_TEL.equals(scheme)) {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                } else if (SCHEME_MAILTO.equals(scheme)) {
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(request.getUrl().toString()));
                } else if (SCHEME_INTENT.equals(scheme)) {
                    // Intent.parseUri can throw URISyntaxException, which the catch below turns
                    // into a toast and a report.
                    intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    // Clearing the explicit component and selector lets the system pick the target
                    // from the intent's own data, and dropping these grant flags keeps URI read
                    // and write grants from travelling with the intent built from the link.
                    intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    Context context = (view != null) ? view.getContext() : null;
                    if (null != context && !AndroidUtilsKt.canResolveIntent(context, intent))  {
                        // When nothing resolves the parsed intent, its data becomes this app's
                        // package URI, while the action parsed from the link stays.
                        Uri uri = Uri.fromParts("package", context.getPackageName(), (String)null);
                        intent.setData(uri);
                    }
                }
            }

            Context context = view != null ? view.getContext() : null;
            if (context != null) {
                Intent completeIntent = intent;
                    // The intent is started only when canResolveIntent reports true; otherwise the
                    // user sees a short toast. With a null view neither happens.
                    if(AndroidUtilsKt.canResolveIntent(context, completeIntent))
                    {
                        context.startActivity(completeIntent);
                    }
                    else
                    {
                        // Lets warn the user if we cant resolve this
                        Toast.makeText(context, "Unknown link, unable to handle", Toast.LENGTH_SHORT).show();
                    }
            }

            // Runs whenever nothing was thrown, including after the toast path or when there is no
            // context.
            if (onHandled != null) {
                onHandled.invoke();
            }

        } catch (Exception e) {
            // Warn the user
            Context context = view != null ? view.getContext() : null;
            if (context != null) {
                Toast.makeText(context, "Unknown link, unable to handle", Toast.LENGTH_SHORT).show();
            }

            // Log it
            FileLogging.reportException(e, false);
        }


        // Every non-web link returns true, even after a failure, so the web view never loads it
        // itself.
        return true;
    }

    public void onReceivedSslError(@Nullable WebView view, @Nullable SslErrorHandler handler, @Nullable SslError error) {
        notifyListeners(new SslErrorAction(view, handler, error));

        // A null error makes both values null, so the message shows "null" for them.
        Integer primaryError = error != null ? error.getPrimaryError() : null;
        String url = error != null ? error.getUrl() : null;

        WebClientException clientException = new WebClientException("onReceivedSslError error = " + primaryError + "; url = " + url);

        FileLogging.reportException(clientException, false);
    }

    /**
     * Extends Throwable rather than Exception, so a catch (Exception) such as the one in
     * shouldOverrideUrlLoading would not catch it; in this class instances are only built to be
     * passed to FileLogging.reportException.
     */
    public static final class WebClientException extends Throwable {
        public WebClientException(@NotNull String detailMessage) {
            super(detailMessage);
        }
    }
}
