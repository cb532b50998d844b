/*
 * Accessibility command that moves a BottomSheetBehavior to the fixed state given at construction.
 */
package bottomsheet;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import androidx.core.view.accessibility.AccessibilityViewCommand;

public final class StateSetClickListener implements AccessibilityViewCommand
{
    public final BottomSheetBehavior behavior;
    /**
     * Passed to setState unchanged; it is not checked here.
     */
    public final int state;

    public StateSetClickListener(BottomSheetBehavior bottomSheetBehavior, int n) {
        behavior = bottomSheetBehavior;
        state = n;
    }

    @Override
    public final boolean perform(final View view, CommandArguments arguments) {
        // Passes the stored state to setState and always reports the action handled.
        this.behavior.setState(this.state);
        return true;
    }
}
