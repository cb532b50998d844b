package sa.galralio;

import android.view.View;

/**
 * A button row of a list; subclasses say what a tap does.
 */
public class ListBtn {

	public enum Alignment {
		LEFT, CENTER, RIGHT
	}

	private final String mTitle;
	private Alignment mAlignment = Alignment.LEFT;

	public ListBtn(String title) {
		mTitle = title;
	}

	public void onClick(View view) {
	}

	public void setButtonAlignment(Alignment alignment) {
		mAlignment = alignment;
	}

	public Alignment getButtonAlignment() {
		return mAlignment;
	}

	public CharSequence getTitle() {
		return mTitle;
	}
}
