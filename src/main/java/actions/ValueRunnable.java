package actions;

import app.navigation.NavigationViewModel;

/**
 * Main-thread work that the bridges post, chosen by kind. 20: SaNavigation POP.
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
        }
    }
}
