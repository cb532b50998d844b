/*
 * Replaces the activity's whole content with a ViewController's view and can slide it in: reverse
 * picks the enter-from-left animation, otherwise enter-from-right.
 */
package sa.ui.viewcontroller;

import android.app.Activity;
import android.view.animation.AnimationUtils;

import com.wellazo.webwrapper.R;

/**
 * Activity that shows one ViewController's content view at a time.
 */
public class ViewControllerActivity extends Activity {

	public enum TransitionType {
		SLIDE_HORIZONTAL
	}

	public void setContentViewController(ViewController viewController) {
		setContentView(viewController.getContentView());
	}

	public void setContentViewController(ViewController viewController, TransitionType transition, boolean reverse) {
		setContentViewController(viewController);
		// The animation starts after setContentView so that it runs on the view now shown; the
		// transition argument is not read.
		viewController.getContentView().startAnimation(AnimationUtils.loadAnimation(this, reverse ? R.anim.enter_from_left : R.anim.enter_from_right));
	}
}
