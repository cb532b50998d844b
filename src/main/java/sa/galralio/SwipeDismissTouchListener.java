package sa.galralio;

import android.view.MotionEvent;
import android.view.View;

import sa.obtedex.IDataResponseEventListener;

/**
 * Lets a list row be swiped sideways; a swipe past a third of its width slides it out and tells
 * the callback, a shorter one puts it back.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		void onDismiss(View view);
	}

	/** A row item that can be swiped away (deleted) and brought back (saved). */
	public interface Swipeable {
		boolean isSwipeEnabled();

		boolean isDeleted();

		void setIsDeleted(boolean isDeleted);

		boolean save(IDataResponseEventListener eventListener);

		boolean delete(IDataResponseEventListener eventListener);
	}

	private final View mView;
	private final OnDismissCallback mCallback;
	private float mDownX;
	private boolean mSwiping;

	public SwipeDismissTouchListener(View view, OnDismissCallback callback) {
		mView = view;
		mCallback = callback;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float deltaX = event.getRawX() - mDownX;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX();
			mSwiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(deltaX) > mView.getWidth() / 10f) {
				mSwiping = true;
				mView.getParent().requestDisallowInterceptTouchEvent(true);
				mView.setTranslationX(deltaX);
			}
			return mSwiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(deltaX) > mView.getWidth() / 3f) {
				mView.animate().translationX(Math.signum(deltaX) * mView.getWidth()).setDuration(200)
						.withEndAction(new Runnable() {
							@Override
							public void run() {
								mView.setTranslationX(0);
								mCallback.onDismiss(mView);
							}
						});
			} else {
				mView.animate().translationX(0).setDuration(200);
			}
			return true;
		default:
			return false;
		}
	}
}
