package runnables;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import com.wellazo.webwrapper.bridges.SharingBridge;

import java.util.UUID;

import app.bridgesupport.BridgeHost;
import app.sharing.ShareChooserSheet;
import kotlin.Pair;

/**
 * Kind 18 (SharingBridge.share): opens the share sheet for the page's {title, link} over the
 * bridge's page. The sheet's print row answers with a new request id that the bridge then prints.
 */
public final class PairRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public PairRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        JSONObject json = (JSONObject) first;
        SharingBridge bridge = (SharingBridge) second;
        BridgeHost host = bridge.getCvp();
        Fragment fragment = host != null ? host.getFragment() : null;
        if (fragment == null) {
            return;
        }
        bridge.printRequestId = UUID.randomUUID().toString();
        ShareChooserSheet sheet = new ShareChooserSheet();
        sheet.setArguments(androidx.core.os.BundleKt.bundleOf(new Pair<>(" title", json.optString("title")),
                new Pair<>("link", json.optString("link")), new Pair<>("uuid", bridge.printRequestId)));
        sheet.show(fragment.getParentFragmentManager(), ShareChooserSheet.class.getSimpleName());
    }
}
