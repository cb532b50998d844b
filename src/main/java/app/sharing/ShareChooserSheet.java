/*
 * Shows a bottom sheet listing apps that accept a plain-text share of a title and link, plus a
 * print entry and, on newer Android, a copy-to-clipboard entry. onCreateView inflates the layout
 * into a binding. onViewCreated reads the arguments, queries and sorts the matching activities and
 * hands them to AppChooserAdapter, which can dismiss the sheet through a callback. In landscape
 * the sheet is forced to expanded state after the first layout and again after each rotation into
 * landscape.
 */
package app.sharing;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.wellazo.webwrapper.R;
import com.wellazo.webwrapper.dialogs.DialogLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import binding.DialogSharingAppChooserBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import views.ViewFinder;

public final class ShareChooserSheet extends BottomSheetDialogFragment {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the view
     * exists.
     */
    public DialogSharingAppChooserBinding binding;
    public static final int zeroOffset = 0;

    public static final class ShareIntents {
        /**
         * Builds both the query and the share intent; the text extra joins title and link with one
         * space, so "Hello" and "x" give "Hello x", and a null title gives "null x".
         */
        public static Intent buildIntent(String title, String link) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TITLE, title);
            intent.putExtra(Intent.EXTRA_TEXT, title + " " + link);
            return intent;
        }
    }

    public final void expandSheet() {
        // Needs a showing dialog, because checkNotNull throws when getDialog() is null; the
        // Material container with id design_bottom_sheet supplies the behavior whose state is set
        // to expanded.
        Dialog dialog = getDialog();
        Intrinsics.checkNotNull(dialog);
        BottomSheetBehavior behavior = BottomSheetBehavior.from((ViewGroup) dialog.findViewById(R.id.design_bottom_sheet));
        Intrinsics.checkNotNullExpressionValue(behavior, "from(dialogView)");
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onConfigurationChanged(Configuration configuration) {
        Intrinsics.checkNotNullParameter(configuration, "newConfig");
        super.onConfigurationChanged(configuration);
        // In landscape, expansion runs 300 ms later, and not at all when there is no view.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            View view = getView();
            if (view != null) {
                view.postDelayed(() -> expandSheet(), 300L);
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        getLifecycle().addObserver(new DialogLogger(ShareChooserSheet.class));
        View inflate = layoutInflater.inflate(R.layout.dialog_sharing_app_chooser, viewGroup, false);
        int id = R.id.rvApps;
        // Only rvApps is required; if the layout lacks it, the method throws a
        // NullPointerException naming the missing resource instead of returning a view.
        RecyclerView recyclerView = (RecyclerView) ViewFinder.findChildViewById(inflate, R.id.rvApps);
        if (recyclerView != null) {
            this.binding = new DialogSharingAppChooserBinding((LinearLayout) inflate, recyclerView);
            return this.binding.root;
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(id)));
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        // Dropping the binding here lets later code detect a destroyed view through its null check
        // on binding.
        this.binding = null;
        super.onDestroyView();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // When the view is created in landscape, expansion waits for the first global layout pass,
        // and ExpandOnLayout removes itself so it runs once.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ExpandOnLayout(view, this));
        }
        // Each argument is read separately and stays null when no arguments bundle was set; null
        // title and link still go into the query intent and the adapter.
        Bundle arguments = getArguments();
        String uuid = null;
        String title = arguments != null ? arguments.getString(" title") : null;
        Bundle arguments2 = getArguments();
        String link = arguments2 != null ? arguments2.getString("link") : null;
        Bundle arguments3 = getArguments();
        if (arguments3 != null) {
            uuid = arguments3.getString("uuid");
        }
        PackageManager packageManager = requireContext().getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that accept the default category.
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(ShareIntents.buildIntent(title, link), PackageManager.MATCH_DEFAULT_ONLY);
        Intrinsics.checkNotNullExpressionValue(queryIntentActivities, "packageManager.queryInte…nager.MATCH_DEFAULT_ONLY)");
        ArrayList arrayList = new ArrayList();
        for (Object obj : queryIntentActivities) {
            // Drops every activity whose exported flag is false.
            if (((ResolveInfo) obj).activityInfo.exported) {
                arrayList.add(obj);
            }
        }
        ArrayList apps = new ArrayList(arrayList);
        // Sorting by resolved label happens before the extra entries are appended, so print and
        // copy always sit at the end of the list.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        // Extra entries for the print and copy-to-clipboard actions
        ResolveInfo resolveInfo = new ResolveInfo();
        // These entries carry only a label resource and no activityInfo, which sets them apart
        // from the real apps in the list.
        resolveInfo.labelRes = R.string.print;
        apps.add(resolveInfo);
        // The copy-to-clipboard entry is added only on Android 10 (API 29) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ResolveInfo resolveInfo2 = new ResolveInfo();
            resolveInfo2.labelRes = R.string.copy_to_clipboard;
            apps.add(resolveInfo2);
        }
        DialogSharingAppChooserBinding holder = this.binding;
        if (holder != null) {
            RecyclerView recyclerView = holder.rvApps;
            if (recyclerView != null) {
                recyclerView.setHasFixedSize(true);
                recyclerView.getContext();
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                // Passed to the adapter as a no-argument callback that dismisses this sheet and
                // returns Unit.
                final class DismissSheet extends Lambda implements Function0 {
                    DismissSheet() {
                        super(0);
                    }

                    @Override
                    public final Object invoke() {
                        ShareChooserSheet.this.dismiss();
                        return Unit.INSTANCE;
                    }
                }
                recyclerView.setAdapter(new AppChooserAdapter(packageManager, apps, title, link, uuid, new DismissSheet()));
            }
        }
    }
}
