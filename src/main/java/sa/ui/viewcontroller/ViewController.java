/*
 * Base class for a screen that owns one content view, which is inflated from a layout id, produced
 * by a subclass through loadContentView and getContentView, or handed in directly. The activity
 * and the navigation controller drive it through the dispatch methods, each of which calls its
 * matching overridable hook. It holds at most one visible HTTP retrier, and stops the old one when
 * a new one is set and when the view is about to disappear. When it appears under a navigation
 * controller whose last-link controller is another controller, and the user is not a sync user, it
 * shows a dialog; cancelling that dialog makes the last-link controller the root.
 */
package sa.ui.viewcontroller;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.wellazo.webwrapper.R;

import sa.alrevo.MainActivity;
import sa.galralio.User;
import sa.ui.widget.ActionBar;
import sa.calnovan.SAHttpClient;

public abstract class ViewController {
    private final int layoutId;
    private final View contentView;
    private final ViewControllerActivity activity;
    private NavigationController navigationController;
    private SAHttpClient.HTTPRetrier mVisibleRetrier = null;
    
    public ViewController(ViewControllerActivity activity, int layoutId) {

        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        this.activity = activity;
        this.layoutId = layoutId;
        // A layout id of 0 means the subclass builds the view. These overrides run before the
        // subclass's field initialisers and constructor body, and getContentView must be
        // overridden, because the base version still returns the unassigned field here and the
        // check below then throws.
        if (this.layoutId != 0) {
            this.contentView = LayoutInflater.from(activity).inflate(this.layoutId, null);
        } else {
            // Override this method to load the layout
            loadContentView();
            this.contentView = getContentView();
        }
        if (this.contentView == null) {
            throw new IllegalArgumentException("Unable to get content view for view controller");
        }
    }

    public ViewController(ViewControllerActivity activity, View view) {
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }
        this.layoutId = 0;
        this.activity = activity;
        this.contentView = view;
    }

    public NavigationController getNavigationController() {
        return navigationController;
    }

    /**
     * The view argument is ignored; each dispatch method only calls its hook.
     */
    void dispatchViewWillAppear(View view) {
        onViewWillAppear();
    }

    void dispatchViewAppeared(View view) {
        onViewAppeared();
    }

    void dispatchViewWillDisappear(View view) {
        onViewWillDisappear();
    }

    void dispatchViewDisappeared(View view) {
        onViewDisappeared();
    }

    protected void onViewWillAppear() {
    }

    public void dispatchViewResume() {
        onViewResume();
    }

    protected void onViewResume() {

    }

    protected void onViewAppeared() {
        // The dialog needs all four conditions: a navigation controller, a last-link controller
        // set on it, one that is not this controller, and a user who is not a sync user.
        if (getNavigationController() != null &&
                getNavigationController().getLastLinkViewController() != null &&
                getNavigationController().getLastLinkViewController() != this &&
                !User.getInstance().isSyncUser()) {
        	new AlertDialog.Builder(getActivity())
            .setTitle(R.string.not_registered_user_pop_up_title)
            .setMessage(R.string.not_registered_user_pop_up_message)
            .setPositiveButton("Finish Setup",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                        	if (MainActivity.getNavigationController().getLastLinkViewController() != null) {
                        		
                        	}
                        }
                    })
            .setNegativeButton("Later",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // Cancelling fires the OnCancelListener below, so choosing Later also
                            // makes the last-link controller the root, just as dismissing the
                            // dialog with back does.
                            dialog.cancel();
                        }
                    }
            )
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// This reads the navigation controller from MainActivity's static accessor,
					// not from this controller's own field.
					MainActivity.getNavigationController().
					setRootViewController(MainActivity.getNavigationController().
							getLastLinkViewController());
				}
			})
            .show();
        }
    }


    protected void onViewWillDisappear() {
        // The retrier is stopped and forgotten, so a later setVisibleHTTPRetrier call does not
        // stop it a second time.
        if (mVisibleRetrier != null) {
            mVisibleRetrier.stop();
        }
        mVisibleRetrier = null;
    }

    protected void onViewDisappeared() {

    }

    public ActionBar.ActionBarTabs getCurrentTab() {
        // Subclasses that belong to a tab return it; the default is no tab.
        return null;
    }

    public void setVisibleHTTPRetrier(SAHttpClient.HTTPRetrier httpVisibleRetrier) {
        // Only one retrier is tracked; passing null stops the current one and leaves none.
        if (mVisibleRetrier != null) {
            mVisibleRetrier.stop();
        }
        mVisibleRetrier = httpVisibleRetrier;
    }

    protected void setNavigationController(NavigationController navigationController) {
        // NavigationController sets this when it pushes a controller and clears it when it pops
        // one.
        this.navigationController = navigationController;
    }

    protected int getLayoutId() {
        return layoutId;
    }

    protected ViewControllerActivity getActivity() {
        return activity;
    }

    protected View getContentView() {
        return contentView;
    }

    protected void loadContentView() {
    }

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
	}

	public boolean onContextItemSelected(MenuItem item) {
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
    
}
