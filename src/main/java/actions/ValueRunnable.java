package actions;

import androidx.fragment.app.Fragment;

import com.wellazo.webwrapper.bridges.RatingBridge;

import app.bridgesupport.BridgeHost;
import app.concurrency.AppPreferences;
import app.navigation.NavigationViewModel;
import app.ratedialog.RateAppDialogFragment;

/**
 * Main-thread work that the bridges post, chosen by kind. 20: SaNavigation POP. 21: SaRating shows
 * the rate prompt over the bridge's page, unless the user already rated (RdDisable).
 */
public final class ValueRunnable implements Runnable {
    public final Object value;
    public final int kind;

    public ValueRunnable(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 20:
                ((NavigationViewModel) this.value).navigateBack();
                break;
            case 21: {
                BridgeHost host = ((RatingBridge) this.value).getCvp();
                Fragment fragment = host != null ? host.getFragment() : null;
                if (fragment != null && !AppPreferences.rdDisabled) {
                    new RateAppDialogFragment().show(fragment.getParentFragmentManager(), RateAppDialogFragment.class.getSimpleName());
                }
                break;
            }
        }
    }
}
