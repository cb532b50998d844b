/*
 * Caches the text1 TextView of an inflated row for binding; construction throws if the view has no
 * child with that id.
 */
package app.logview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class LogViewHolder extends RecyclerView.ViewHolder {

    /**
     * The only view type; LogAdapter returns it for every position.
     */
    public static final int TYPE_TEXT = 0x00;
    public final TextView textView;

    public LogViewHolder(View view) {
        super(view);
        View v = view.findViewById(android.R.id.text1);
        Intrinsics.checkNotNullExpressionValue(v, "view.findViewById(android.R.id.text1)");
        textView = (TextView) v;
    }
}
