package tasks;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.bridgesupport.BridgeHost;
import app.concurrency.OneShot;
import app.navigation.NavigationViewModel;

import com.wellazo.webwrapper.bridges.NavigationBridge;

import kotlin.Pair;

import org.json.JSONObject;

/**
 * Main-thread work that SaNavigation posts, chosen by kind. 19: PUSH, the view model moves
 * forward with the page's data. 20: openExternalLink, the link's "url" goes to the view model's
 * link event as one to open outside the app (listeners.LinkOpener).
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public IndexedRunnable(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 19:
                ((NavigationViewModel) this.first).navigateForward((String) this.second);
                break;
            case 20: {
                BridgeHost host = ((NavigationBridge) this.first).getCvp();
                Fragment fragment = host != null ? host.getFragment() : null;
                if (fragment != null) {
                    NavigationViewModel viewModel = new ViewModelProvider(fragment.requireActivity()).get(NavigationViewModel.class);
                    String url = ((JSONObject) this.second).optString("url");
                    viewModel.statusEventLiveData.setValue(new OneShot<>(new Pair<>(Boolean.TRUE, url)));
                }
                break;
            }
        }
    }
}
