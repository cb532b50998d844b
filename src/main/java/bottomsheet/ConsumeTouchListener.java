/*
 * Consumes every touch event, so none reach the view's own handler or views beneath.
 */
package bottomsheet;

import android.view.MotionEvent;
import android.view.View;

public final class ConsumeTouchListener implements View.OnTouchListener
{
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
