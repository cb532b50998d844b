/*
 * Tracks one horizontal drag per touch sequence on the given row. ACTION_DOWN records the raw x,
 * and a move beyond the system touch slop starts the swipe, after which the row follows the
 * finger. On lift the row either slides off toward the drag direction and then onDismiss runs, or
 * springs back. Swipeable describes items that can be deleted, flagged and saved again through
 * data listeners.
 */
package sa.galralio;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import sa.obtedex.IDataResponseEventListener;

/**
 * Lets a row be swiped sideways; past a third of its width it slides out and the callback is told.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

    /** An item that a swipe can delete (and save back on undo). */
    public interface Swipeable {
        boolean isDeleted();
        boolean delete(IDataResponseEventListener eventListener);
        boolean isSwipeEnabled();
        void setIsDeleted(boolean isDeleted);
        boolean save(IDataResponseEventListener eventListener);
    }

    public interface OnDismissCallback {
        void onDismiss(View view);
    }

    private final View mView;
    private final OnDismissCallback mCallback;
    private final int mSlop;
    private float mDownX;
    private boolean mSwiping;

    public SwipeDismissTouchListener(View view, OnDismissCallback callback) {
        mView = view;
        mCallback = callback;
        mSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Computed before the switch, so on ACTION_DOWN it uses the old start point and is
        // ignored.
        float deltaX = event.getRawX() - mDownX;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mSwiping = false;
                // Returning false leaves the down event to the view's own handling, such as
                // clicks; the listener takes over only once a swipe starts.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop the flag stays set for the rest of the gesture, even if the
                // finger moves back.
                if (Math.abs(deltaX) > mSlop) mSwiping = true;
                if (mSwiping) {
                    mView.setTranslationX(deltaX);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSwiping) return false;
                mSwiping = false;
                final int width = mView.getWidth();
                // Only a real lift can dismiss; a cancel always springs back. E.g. width 900: a
                // drag of 301 px dismisses, 300 px does not.
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > width / 3f) {
                    mView.animate().translationX(deltaX > 0 ? width : -width).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting the offset after the exit animation puts the view back in
                            // place before the callback sees it.
                            mView.setTranslationX(0);
                            mCallback.onDismiss(mView);
                        }
                    });
                } else {
                    mView.animate().translationX(0);
                }
                return true;
        }
        return false;
    }
}
