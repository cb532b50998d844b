package bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import q0.j_2;

public final class StateSetClickListener implements j_2
{
    public final BottomSheetBehavior behavior;
    public final int state;

    public StateSetClickListener(BottomSheetBehavior bottomSheetBehavior, int n) {
        behavior = bottomSheetBehavior;
        state = n;
    }

    @Override
    public final boolean a(final View view) {
        // Passes the stored state to D and always reports the action handled.
        this.behavior.D(this.state);
        return true;
    }
}
