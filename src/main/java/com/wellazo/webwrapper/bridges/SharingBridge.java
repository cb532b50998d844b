/*
 * Exposes sharing and printing to page JavaScript under the bridge name SaSharing. A share call
 * parses its JSON argument on the calling thread and hands it to a runnable posted to the main
 * thread. Printing is driven by PrintEvent messages from the default EventBus, which this bridge
 * joins in its constructor and leaves in release. Only an event whose requestId equals
 * printRequestId prints, and it prints the host page's WebView through the system PrintManager.
 */
package com.wellazo.webwrapper.bridges;

import android.content.Context;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.JavascriptInterface;

import app.concurrency.AndroidUtilsKt;

import com.wellazo.webwrapper.views.WebPage;

import app.bridgesupport.BridgeHost;

import events.PrintEvent;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import runnables.PairRunnable;

import tracking.PrintTracker;

public final class SharingBridge extends Bridge {

    /**
     * Created per bridge and never reassigned; nothing in this class reads it.
     */
    public final PrintTracker printTracker;
    /**
     * Set from outside this class; print ignores every event whose requestId does not match it,
     * and release clears it.
     */
    public String printRequestId;

    public SharingBridge(BridgeHost cvp) {
        super(cvp);
        printTracker = new PrintTracker();
        EventBus eventBus = EventBus.getDefault();
        // Registration starts at construction, so the bridge receives events until release
        // unregisters it.
        eventBus.register(this);
    }

    @Override
    public final void release() {
        printRequestId = null;
        // After this, events are no longer delivered to print.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final String getBridgeName() {
        return "SaSharing";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void print(PrintEvent event) {
        // Objects.equals keeps a null printRequestId from throwing.
        if (Objects.equals(printRequestId, event.requestId)) {
            BridgeHost cvp = getCvp();
            if (cvp != null) {
                WebPage page = cvp.getWebPage();
                if (page != null) {
                    Context context = page.getContext();
                    // A missing context or a service that is not a PrintManager both end up as
                    // null, and the event is dropped without error.
                    Object systemService = context != null ? context.getSystemService(Context.PRINT_SERVICE) : null;
                    if (!(systemService instanceof PrintManager)) {
                        systemService = null;
                    }
                    PrintManager printManager = (PrintManager) systemService;
                    if (printManager != null) {
                        String documentName = event.documentName;
                        // MAIN thread mode guarantees this WebView call runs on the UI thread.
                        PrintDocumentAdapter printDocumentAdapter = page.webView.createPrintDocumentAdapter(documentName);
                        // The same name labels both the print job and the adapter's document;
                        // default PrintAttributes leave the choices to the system print dialog.
                        printManager.print(documentName, printDocumentAdapter, new PrintAttributes.Builder().build());
                    }
                }
            }
        }
    }

    @JavascriptInterface
    public final void share(String data) throws JSONException {
        if (data != null) {
            // Invalid JSON throws JSONException back to the JavaScript caller before anything is
            // posted; null data does nothing.
            JSONObject json = new JSONObject(data);
            // Parsing stays on the bridge thread and the rest of the work moves to the main
            // thread.
            AndroidUtilsKt.postToMainThread(new PairRunnable(18, json, this));
        }
    }
}
