/*
 * Common base for the chooser row holders: the constructor looks up the icon and name views in the
 * inflated row once, and each subclass decides in bind what to put in them.
 */
package app.sharing;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellazo.webwrapper.R;

import kotlin.jvm.internal.Intrinsics;

public abstract class AppViewHolder extends RecyclerView.ViewHolder {
    public static final int VIEW_TYPE;
    public final ImageView icon;
    public final TextView label;

    static {
        VIEW_TYPE = 0;
    }

    public AppViewHolder(View view) {
        super(view);
        // The layout must contain ivAppIcon and tvAppName; a missing view fails this null check
        // when the holder is created rather than later in bind.
        View findViewById = view.findViewById(R.id.ivAppIcon);
        Intrinsics.checkNotNullExpressionValue(findViewById, "view.findViewById(R.id.ivAppIcon)");
        this.icon = (ImageView) findViewById;
        View findViewById2 = view.findViewById(R.id.tvAppName);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "view.findViewById(R.id.tvAppName)");
        this.label = (TextView) findViewById2;
    }

    /**
     * Called from the adapter's onBindViewHolder with the entry for that position; subclasses may
     * ignore the entry.
     */
    public abstract void bind(PackageManager packageManager, ResolveInfo resolveInfo);
}
