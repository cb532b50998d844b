/*
 * Keeps a stack of view controllers whose top supplies the content view and the options menu,
 * beside a separate stack of pop-state listeners used for back handling. popViewController removes
 * the top, unlinks it and clears its last-link mark, then asks the activity to show the new top,
 * with the stored transition when one is set. popState runs the most recent listener, and
 * mViewControllerPoper pops a controller or clears the states once only the root is left.
 * setRootViewController and clear both reset the two stacks to a single controller.
 */
package sa.ui.viewcontroller;

import android.view.Menu;
import android.view.View;

import java.util.Stack;

import sa.quarevex.DashBoardFragment;

public class NavigationController extends ViewController {

    /**
     * Bit flags for push options, meant to be combined with OR; for example ANIMATE | REVERSE is
     * 12.
     */
    public static final int ROOT = 1;
    public static final int REPLACE = 2;
    public static final int ANIMATE = 4;
    public static final int REVERSE = 8;

    private final Stack<ViewController> viewControllers = new Stack<ViewController>();
    private ViewControllerActivity.TransitionType transitionAnimation = ViewControllerActivity.TransitionType.SLIDE_HORIZONTAL;

    public interface OnPopStateListener {
        public void onPopState();
    }

    private final Stack<OnPopStateListener> mStates = new Stack<OnPopStateListener>();
    private ViewController mLastLinkViewController = null;

    // Pops the top view controller, or drops all saved states when only the root is left
    private OnPopStateListener mViewControllerPoper = new OnPopStateListener() {
        @Override
        public void onPopState() {
            if (viewControllers.size() > 1) {
                // The pop is animated whenever a transition animation is set.
                popViewController(getTransitionAnimation() != null);
            } else {
                mStates.clear();
            }
        }
    };

    public NavigationController(ViewControllerActivity activity, ViewController rootViewController) {
        // The root's existing view is reused as this controller's view, so nothing is inflated.
        super(activity, rootViewController.getContentView());
        // Stack.push returns the pushed controller, so it is linked to this navigation controller
        // in the same step.
        viewControllers.push(rootViewController).setNavigationController(this);
        // The root gets onViewAppeared once its navigation controller is set, so the last-link
        // check there can apply.
        rootViewController.onViewAppeared();
    }

    
    public void pushViewController(ViewController viewController, int options) {
    }

    public void pushViewController(ViewController viewController, boolean animated) {
        pushViewController(viewController, animated ? ANIMATE : 0);
    }

    public void popViewController(boolean animated) {
        // The root must stay on the stack; callers such as mViewControllerPoper check the size
        // first.
        if (viewControllers.size() == 1) {
            throw new RuntimeException("Can't pop root view controller");
        }
        ViewController popVC = viewControllers.pop();
        popVC.setNavigationController(null);
        // Clearing the mark keeps getLastLinkViewController from returning a controller that was
        // popped.
        if (popVC == getLastLinkViewController()) {
            setLastLinkViewController(null);
        }

        if (transitionAnimation != null) {
            getActivity().setContentViewController(viewControllers.peek(), transitionAnimation, true);
        } else {
            transitionAnimation = null;
            getActivity().setContentViewController(viewControllers.peek());
        }
    }

    public void setRootViewController(ViewController viewController) {
        // Every controller and every saved state is dropped before the new root is pushed.
        viewControllers.removeAllElements();
        mStates.clear();
        viewControllers.push(viewController).setNavigationController(this);
        getActivity().setContentViewController(viewController);
    }

    public int getViewControllerCount() {
        return viewControllers.size();
    }

    public void setLastLinkViewController(ViewController lastLinkViewController) {
        mLastLinkViewController = lastLinkViewController;
    }

    public ViewController getLastLinkViewController() {
        return mLastLinkViewController != null ? mLastLinkViewController : null;
    }

    public ViewControllerActivity.TransitionType getTransitionAnimation() {
        return transitionAnimation;
    }

    public void setTransitionAnimation(ViewControllerActivity.TransitionType transitionAnimation) {
        this.transitionAnimation = transitionAnimation;
    }

    @Override
    protected void loadContentView() {
    }

    public void clear() {
        // peek gives the current top, so after clear that controller becomes the only entry; the
        // activity is not asked to change the view it shows.
        ViewController rootViewController = viewControllers.peek();
        viewControllers.removeAllElements();
        mStates.clear();
        viewControllers.push(rootViewController).setNavigationController(this);
    }

    public DashBoardFragment topDashboardViewController() {
    	prevViewController(0);
    	return null;
    }

    public ViewController prevViewController(final int depth) {
        int size = viewControllers.size();
        // Depth 0 is the top; for a stack of three, depth 1 gives index 1, and a depth below 0 or
        // of 3 or more gives null.
        return (depth < size && depth >= 0)? viewControllers.get(size - depth - 1) : null;
    }
    

    public ViewController prevViewController(ViewController tab) {
    	ViewController result = null;
    	// The search runs from the top and stops above index 0, so it returns null when tab is the
    	// bottom controller or is not on the stack.
    	for (int i = viewControllers.size() - 1; i > 0; i--) {
    		if (viewControllers.get(i) == tab) {
    			result = viewControllers.get(i - 1);
    			break;
    		}
    	}
    	return result;
    }

    public void pushState(OnPopStateListener onStateListener) {
        mStates.push(onStateListener);
    }

    public boolean popState() {
        boolean result = true;
        // Returns false when no state is saved, or true after popping the newest listener and
        // running it.
        if (mStates.empty()) {
            result = false;
        } else {
            mStates.pop().onPopState();
        }
        return result;
    }

    public boolean dropState(OnPopStateListener onStateListener) {
        boolean result = true;
        // The listener is removed only when it is on top, and its onPopState is not run.
        if (mStates.empty() || mStates.peek() != onStateListener) {
            result = false;
        } else {
            mStates.pop();
        }
        return result;
    }

    @Override
    protected View getContentView() {
        // Stack.peek throws EmptyStackException when the stack is empty.
        return viewControllers.peek().getContentView();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (viewControllers.size() == 0) {
			return false;
		}
		return viewControllers.peek().onCreateOptionsMenu(menu);
	}

    ViewController getTopViewController() {
        return viewControllers.peek();
    }

}
