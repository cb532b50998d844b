/*
 * Backs a RecyclerView list of share targets built from ResolveInfo entries, where some entries
 * stand for the print and copy-to-clipboard actions instead of real apps. getItemViewType picks a
 * view type from each entry's labelRes, onCreateViewHolder builds the matching holder and attaches
 * a click listener fixed for that type, and onBindViewHolder fills in the icon and label for a
 * position. Each listener is handed the adapter's shared title, URL or source together with the
 * close callback.
 */
package app.sharing;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.wellazo.webwrapper.R;

import app.ui.click.DocumentClickListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class AppChooserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final PackageManager packageManager;

    /**
     * The print and copy rows are recognised only by labelRes matching R.string.print or
     * R.string.copy_to_clipboard, so any entry meant for those actions must carry that id.
     */
    public final List<ResolveInfo> items;

    public final String entityTitle;

    public final String entityUrl;

    public final String entitySource;

    public final Function0<Unit> closeCallback;

    /**
     * The items list is stored as given, not copied, so later changes to it are what getItemCount
     * and binding see.
     */
    public AppChooserAdapter(PackageManager packageManager, ArrayList items, String entityTitle, String entityUrl, String entitySource, Function0<Unit> closeCallback) {
        this.packageManager = packageManager;
        this.items = items;
        this.entityTitle = entityTitle;
        this.entityUrl = entityUrl;
        this.entitySource = entitySource;
        this.closeCallback = closeCallback;
    }

    // View types: 2 = print, 3 = copy to clipboard, 1 = target app
    @Override
    public final int getItemViewType(int position) {
        // For example, an entry whose labelRes is R.string.copy_to_clipboard yields 3, while an
        // ordinary app entry fails both checks and yields 1.
        return this.items.get(position).labelRes == R.string.print ? 2 : this.items.get(position).labelRes == R.string.copy_to_clipboard ? 3 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder made in onCreateViewHolder is an AppViewHolder
        // subclass; bind then dispatches to that subclass, and for app rows it also tags the view
        // with the ResolveInfo that AppClickListener reads.
        AppViewHolder appViewHolder = (AppViewHolder) holder;
        Intrinsics.checkNotNullParameter(appViewHolder, "holder");
        appViewHolder.bind(this.packageManager, this.items.get(position));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        RecyclerView.ViewHolder appInfoViewHolder;
        switch (viewType) {
            case 2:
                appInfoViewHolder = new PrintViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_chooser, parent, false));
                // Print rows get the source and title rather than the URL; the listener is set
                // once at creation, not per bind, because its data is the same for every row.
                String entitySource = this.entitySource;
                String entityTitle = this.entityTitle;
                Function0<Unit> closeCallback = this.closeCallback;
                appInfoViewHolder.itemView.setOnClickListener(new DocumentClickListener(1, entitySource, closeCallback, entityTitle));
                return appInfoViewHolder;
            case 3:
                appInfoViewHolder = new CopyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_chooser, parent, false));
                appInfoViewHolder.itemView.setOnClickListener(new CopyClickListener(new Pair<>(this.entityTitle, this.entityUrl), this.closeCallback));
                return appInfoViewHolder;
            default:
                appInfoViewHolder = new AppInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_chooser, parent, false));
                // This listener reads the chosen ResolveInfo from the view's tag at click time, so
                // one listener serves whatever entry the recycled holder currently shows.
                appInfoViewHolder.itemView.setOnClickListener(new AppClickListener(new Pair<>(this.entityTitle, this.entityUrl), this.closeCallback, appInfoViewHolder.itemView));
                return appInfoViewHolder;
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }
}
