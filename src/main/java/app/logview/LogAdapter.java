/*
 * Displays each string in items as one row of the platform's one-line list layout, in white text.
 * onCreateViewHolder inflates the row and wraps it in a LogViewHolder, and onBindViewHolder copies
 * the string at the position into that holder's TextView.
 */
package app.logview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemCount and onBindViewHolder read this list directly, so whoever changes it must then
     * call a notify method, as LogsUpdater does, or the rows go stale.
     */
    public final ArrayList<String> items = new ArrayList<>();

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates LogViewHolder instances.
        LogViewHolder lvh = (LogViewHolder) holder;
        Intrinsics.checkNotNullParameter(lvh, "holder");

        String text = items.get(position);
        Intrinsics.checkNotNullParameter(text, "text");
        lvh.textView.setText(text);
    }

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        Context context = parent.getContext();
        // This layout has a TextView with id text1, which LogViewHolder looks up.
        int type = android.R.layout.simple_list_item_1;
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(type, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "view");

        LogViewHolder holder = new LogViewHolder(view);
        // The colour is set once per created holder, so recycled rows keep it without being set
        // again in onBindViewHolder.
        holder.textView.setTextColor(Color.WHITE);

        return holder;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        // There is a single view type, so any holder can be recycled for any position.
        return LogViewHolder.TYPE_TEXT;
    }
}
