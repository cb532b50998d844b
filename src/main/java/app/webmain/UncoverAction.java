/*
 * A one-argument Kotlin function that ignores its non-null argument and resets the fragment's main
 * web page: it hides the blur overlay and stops the refresh indicator. The fragment's binding is
 * read at call time, so nothing happens once the binding is null.
 */
package app.webmain;

import android.view.View;

import com.wellazo.webwrapper.views.WebPage;

import app.databinding.FragmentMainBinding;

import app.concurrency.FileLogging;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UncoverAction extends Lambda implements Function1 {
    public final MainFragment fragment;

    public UncoverAction(MainFragment mainFragment) {
        super(1);
        this.fragment = mainFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        WebPage webPage;
        WebPage mainWebPage;
        Intrinsics.checkNotNullParameter(obj, "it");
        FragmentMainBinding binding = this.fragment.binding;
        // Hiding is skipped when the binding or web page is missing, and the blur view is set GONE
        // only while it is attached to a window.
        if (!(binding == null || (mainWebPage = binding.mainWebPage) == null)) {
            FileLogging.logMessage("uncover bluerView = " + mainWebPage.blurView);
            View blurView = mainWebPage.blurView;
            if (blurView != null && blurView.isAttachedToWindow()) {
                blurView.setVisibility(View.GONE);
            }
        }
        // The binding is read again here, so the refresh reset has its own null check, separate
        // from the blur step.
        FragmentMainBinding binding2 = this.fragment.binding;
        if (binding2 != null) {
            webPage = binding2.mainWebPage;
        } else {
            webPage = null;
        }
        if (webPage != null) {
            webPage.setRefreshing(false);
        }
        return Unit.INSTANCE;
    }
}
