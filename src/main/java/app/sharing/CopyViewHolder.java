/*
 * Row holder for the copy-to-clipboard action: bind always shows the same copy icon and label,
 * using the ResolveInfo only for its null check.
 */
package app.sharing;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.wellazo.webwrapper.R;

import kotlin.jvm.internal.Intrinsics;

public final class CopyViewHolder extends AppViewHolder {

    public static final int VIEW_TYPE2;

    static {
        VIEW_TYPE2 = 0;
    }

    public CopyViewHolder(View view) {
        super(view);
    }

    @Override
    public final void bind(PackageManager packageManager, ResolveInfo info) {
        Intrinsics.checkNotNullParameter(packageManager, "packageManager");
        Intrinsics.checkNotNullParameter(info, "info");
        // No tag is set because the copy listener gets the title and URL from the adapter, not
        // from the row.
        this.icon.setImageResource(R.drawable.ic_baseline_content_copy_24);
        this.label.setText(R.string.copy_to_clipboard);
    }
}
