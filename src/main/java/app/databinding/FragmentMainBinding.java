/*
 * Holds the views of the main page layout so the fragment reaches them without lookups: the root
 * frame, the WebPage inside its WebContainer, and the error container with its refresh button.
 * Each field is final and set once by the constructor.
 */
package app.databinding;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.wellazo.webwrapper.views.WebContainer;
import com.wellazo.webwrapper.views.WebPage;

/** View binding of layout fragment_main (app.webmain.MainFragment). */
public final class FragmentMainBinding {
    public final FrameLayout rootView;
    public final Button btnRefresh;
    public final LinearLayout llErrorContainer;
    public final WebPage mainWebPage;
    public final WebContainer webContainer;

    public FragmentMainBinding(FrameLayout rootView, Button btnRefresh, LinearLayout llErrorContainer, WebPage mainWebPage, WebContainer webContainer) {
        this.rootView = rootView;
        this.btnRefresh = btnRefresh;
        this.llErrorContainer = llErrorContainer;
        this.mainWebPage = mainWebPage;
        this.webContainer = webContainer;
    }
}
