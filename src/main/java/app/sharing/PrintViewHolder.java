/*
 * Row holder for the print action: bind always shows the same print icon and label, whatever
 * ResolveInfo it receives, beyond checking that it is not null.
 */
package app.sharing;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.wellazo.webwrapper.R;

import kotlin.jvm.internal.Intrinsics;

public final class PrintViewHolder extends AppViewHolder {
    public static final int VIEW_TYPE3;

    static {
        VIEW_TYPE3 = 0;
    }

    public PrintViewHolder(View view) {
        super(view);
    }

    @Override
    public final void bind(PackageManager packageManager, ResolveInfo info) {
        Intrinsics.checkNotNullParameter(packageManager, "packageManager");
        Intrinsics.checkNotNullParameter(info, "info");
        this.icon.setImageResource(R.drawable.ic_local_printshop_32dp);
        // The row carries no tag, since its click listener got the source and title when the
        // adapter created it.
        this.label.setText(R.string.print);
    }
}
