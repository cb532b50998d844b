/*
 * Builds a custom title bar by inflating the actionbar layout into itself and caching its child
 * views, then lets callers set a title, a menu button, a back indicator, logos and a row of action
 * buttons. Each Action is inflated into its own view, tagged with that Action and set as its click
 * listener, so clicks reach performAction and removeAction can find the view again by tag.
 * PopableImageAction also registers with the app's navigation controller, so a popped state
 * replays its action with a null view.
 */
package sa.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellazo.webwrapper.R;

import java.util.LinkedList;

import sa.alrevo.MainActivity;
import sa.ui.viewcontroller.NavigationController;

public class ActionBar extends RelativeLayout {
	
	private LayoutInflater mInflater;
	/**
	 * Root of the inflated layout; every other view field is looked up inside it in the
	 * constructor, so they are valid only after construction.
	 */
	private RelativeLayout mBarView;
	/**
	 * Holds one child view per added Action, in display order; the indexes used by addAction and
	 * removeActionAt refer to these children.
	 */
	private LinearLayout mActionsView;
	private TextView mTitleView;
	/**
	 * Wrapper around the whole home area; displayLogo hides it entirely and shows the second logo
	 * view instead.
	 */
	private RelativeLayout mWapperLayout;
	private ImageButton mMenuBtn;
	/**
	 * Frame around the menu button; the menu methods and setHomeLogo toggle this frame rather than
	 * the button itself.
	 */
	private FrameLayout mHomeLayout;
	private ImageView mLogoView;
	private ImageView mWellaZoLogoView;
	private View mBackIndicator;
	
	public enum ActionBarTabs {
		News,
		Analysis,
		Portfolio
	}
	
	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBarView = (RelativeLayout) mInflater.inflate(R.layout.actionbar, null);
		addView(mBarView);
		mWapperLayout = (RelativeLayout) mBarView.findViewById(R.id.actionbar_home);
		mLogoView = (ImageView) mBarView.findViewById(R.id.actionbar_home_logo);
		mHomeLayout = (FrameLayout) mBarView.findViewById(R.id.actionbar_home_bg);
		mMenuBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_home_btn);
		mBackIndicator = mBarView.findViewById(R.id.actionbar_home_is_back);

		mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
		mActionsView = (LinearLayout) mBarView.findViewById(R.id.actionbar_actions);
		mWellaZoLogoView = (ImageView)mBarView.findViewById(R.id.actionbar_wellazo_logo);
		// Reads attributes declared on the XML tag; the TypedArray must be recycled after use, as
		// done below.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
		
		// first styleable attribute: the title
		CharSequence title = a.getString(0);
		if (title != null) {
			// Going through setTitle also turns tabs mode off, so the title is shown.
			setTitle(title);
		}
		
		a.recycle();
	}
	
	/**
	 * Replaces the menu button icon and click handler and shows its frame, undoing clearMenuAction
	 * or setHomeLogo.
	 */
	public void setMenuAction(int resourceId, OnClickListener listener) {
		mMenuBtn.setOnClickListener(listener);
		mMenuBtn.setImageResource(resourceId);
		mHomeLayout.setVisibility(View.VISIBLE);
	}
	
	public void clearMenuAction() {
		mHomeLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the logo in the home area and hides the menu frame; a later setMenuAction or
	 * setMenuVisibility(true) brings the menu back.
	 */
	public void setHomeLogo(int resourceId) {
		mLogoView.setImageResource(resourceId);
		mLogoView.setVisibility(View.VISIBLE);
		mHomeLayout.setVisibility(View.GONE);
	}
	
	public void setMenuVisibility(boolean isVisible) {
		mHomeLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {		
		mBackIndicator.setVisibility(showHomeAsUp ? View.VISIBLE : View.GONE);
	}
	
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
		mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Every title change leaves tabs mode, making the title visible and dropping the actions
		// row's RIGHT_OF anchor.
		setTabsMode(false);
	}
	
	public void setTitle(int resid) {
		setTitle(getContext().getString(resid));
	}
	
	public void displayLogo() {
		
		mWapperLayout.setVisibility(View.GONE);
		mWellaZoLogoView.setVisibility(View.VISIBLE);
	}
	
	public void setOnTitleClickListener(OnClickListener listener) {
		mTitleView.setOnClickListener(listener);
	}
	
	/**
	 * Appends each action in list order and returns the created views at matching indexes; an
	 * empty list yields an empty array.
	 */
	public View[] addActions(final ActionList actionList) {
		final int N = actionList.size();
		final View[] actions = new View[actionList.size()];
		for (int i = 0; i < N; i++) {
			actions[i] = addAction(actionList.get(i));
		}
		return actions;
	}
	
	public View addAction(final Action action) {
		// Using the current child count as the index appends the action at the end of the row.
		final int index = mActionsView.getChildCount();
		return addAction(action, index);
	}
	
	public View addAction(final Action action, final int index) {
		final View view = inflateAction(action);
		mActionsView.addView(view, index);
		return view;
	}
	
	public void removeAllActions() {
		mActionsView.removeAllViews();
	}
	
	public void removeActionAt(int index) {
		mActionsView.removeViewAt(index);
	}
	
	/**
	 * Walks children from last to first so that removing a view does not shift the indexes still
	 * to be visited; every view whose tag equals the action is removed, not only the first.
	 * Matching uses equals, which for Action is identity unless a subclass overrides it.
	 */
	public void removeAction(Action action) {
		int childCount = mActionsView.getChildCount();
		
		for (int i=childCount-1; i>=0; i--) {
			View view = mActionsView.getChildAt(i);
			if (view!=null) {
				Object tag = view.getTag();
				if (tag instanceof Action && tag.equals(action))
					mActionsView.removeView(view);
			}
		}
	}
	
	public int getActionCount() {
		return mActionsView.getChildCount();
	}
	
	/**
	 * Inflates against mActionsView without attaching, so the item's layout params fit the
	 * LinearLayout while addAction decides the position. The icon is set only for the default
	 * image layout, whose actionbar_item view must be an ImageButton; custom layouts from
	 * LayoutAction are left as inflated.
	 */
	private View inflateAction(Action action) {
		int icon = action.getDrawable();
		int layout = action.getLayout();
		
		View view = mInflater.inflate(layout, mActionsView, false);
		if (layout == Action.IMAGE_LAYOUT) {
			ImageButton labelView = (ImageButton) view.findViewById(R.id.actionbar_item);
			labelView.setImageResource(icon);
		}
		
		// The tag lets removeAction find this view again, and the action itself handles clicks.
		view.setTag(action);
		view.setOnClickListener(action);
		return view;
	}
	
	/**
	 * In tabs mode the title is hidden and the actions row is placed right of the home frame;
	 * otherwise the anchor is set to 0, which RelativeLayout treats as no anchor.
	 */
	private void setTabsMode(boolean tabMode) {
		mTitleView.setVisibility(tabMode ? View.GONE : View.VISIBLE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mActionsView.getLayoutParams();
		lp.addRule(RelativeLayout.RIGHT_OF, tabMode ? R.id.actionbar_home_bg : 0);
	}
	
	public static class ActionList extends LinkedList<Action> {
		private static final long serialVersionUID = 1L;
	}
	
	public static abstract class Action implements OnClickListener {
		
		/**
		 * Layout id that inflateAction compares against to decide whether to set an icon; layout
		 * starts with the same value and LayoutAction replaces it.
		 */
		public static final int IMAGE_LAYOUT = R.layout.actionbar_item;
		protected int layout = R.layout.actionbar_item;
		
		public abstract int getDrawable();
		public abstract void performAction(View view);
		
		public int getLayout() {
			return layout;
		}
		
		@Override
		public void onClick(View view) {
			// Clicks are forwarded so subclasses only implement performAction.
			performAction(view);
		}
	} 
	
	/**
	 * Action with a caller-chosen layout and no icon; getDrawable returns 0, which inflateAction
	 * ignores unless the layout is the image layout.
	 */
	public static abstract class LayoutAction extends Action {

		public LayoutAction(int layoutId) {
			layout = layoutId;
		}
		
		@Override
		public int getDrawable() {
			return 0;
		}
	}
	
	public static abstract class ImageAction extends Action  {

		private final int mDrawable;
		
		public ImageAction(int drawable) {
			mDrawable = drawable;
		}
		
		@Override
		public int getDrawable() {
			return mDrawable;
		}	
	}
	
	/**
	 * Image action that the navigation controller can replay: pushState registers it and dropState
	 * unregisters it.
	 */
	public static abstract class PopableImageAction extends ImageAction implements NavigationController.OnPopStateListener {
		public PopableImageAction(int drawable) {
			super(drawable);
		}
		
		@Override
		public void onPopState() {
			// A pop has no clicked view, so performAction receives null and subclasses must handle
			// that.
			performAction(null);
		}
		
		public void pushState() {
			MainActivity.getNavigationController().pushState(this);
		}
		
		public void dropState() {
			MainActivity.getNavigationController().dropState(this);
		}		
	}
}
