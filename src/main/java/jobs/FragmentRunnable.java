package jobs;

import androidx.fragment.app.Fragment;

import com.wellazo.webwrapper.bridges.NavigationBridge;

/**
 * Main-thread work on a bridge's fragment, chosen by kind. 17: hide the keyboard before an
 * SaNavigation pull.
 */
public final class FragmentRunnable implements Runnable {
    public final int kind;
    public final Object bridge;
    public final Fragment fragment;

    public FragmentRunnable(int kind, Object bridge, Fragment fragment) {
        this.kind = kind;
        this.bridge = bridge;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 17:
                NavigationBridge.hideKeyboard(this.fragment);
                break;
        }
    }
}
