/*
 * Row holder for a real target app: bind loads the icon and label from the ResolveInfo through the
 * PackageManager and stores the ResolveInfo as the row's tag for AppClickListener.
 */
package app.sharing;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class AppInfoViewHolder extends AppViewHolder {

    public static final int VIEW_TYPE4;

    static {
        VIEW_TYPE4 = 0;
    }

    public AppInfoViewHolder(View view) {
        super(view);
    }

    @Override
    public final void bind(PackageManager packageManager, ResolveInfo info) {
        Intrinsics.checkNotNullParameter(packageManager, "packageManager");
        Intrinsics.checkNotNullParameter(info, "info");
        this.icon.setImageDrawable(info.loadIcon(packageManager));
        this.label.setText(info.loadLabel(packageManager));
        // Setting the tag on every bind keeps it in step with the entry that a recycled row now
        // shows.
        this.itemView.setTag(info);
    }
}
