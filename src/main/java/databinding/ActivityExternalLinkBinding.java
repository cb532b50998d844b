/*
 * Holds the layout's views, fixed at construction: the root FrameLayout, the WebPage that shows
 * the link, and the nested binding of the file-loading panel.
 */
package databinding;

import android.widget.FrameLayout;

import com.wellazo.webwrapper.views.WebPage;

/** Layout activity_external_link: the page and its download panel. */
public final class ActivityExternalLinkBinding {
    public final FrameLayout rootView;
    public final WebPage webPage;
    public final FileLoadingBinding fileLoading;

    public ActivityExternalLinkBinding(FrameLayout rootView, WebPage webPage, FileLoadingBinding fileLoading) {
        this.rootView = rootView;
        this.webPage = webPage;
        this.fileLoading = fileLoading;
    }
}
