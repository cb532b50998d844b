/*
 * A link span that draws without underline and opens its URL with an ACTION_VIEW intent.
 * replaceURLSpans swaps each plain URLSpan in a builder for one of these over the same range with
 * the same flags.
 */
package sa.ui.widget;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link span without underline that opens its URL in a new task, so it works from any context.
 */
public class SAURLSpan extends URLSpan {

    public SAURLSpan(String url) {
        super(url);
    }

    public static void replaceURLSpans(SpannableStringBuilder ssb) {
        for (URLSpan span : ssb.getSpans(0, ssb.length(), URLSpan.class)) {
            // Skipping spans that are already SAURLSpan means a repeated call leaves them as they
            // are.
            if (span instanceof SAURLSpan) continue;
            int start = ssb.getSpanStart(span), end = ssb.getSpanEnd(span), flags = ssb.getSpanFlags(span);
            ssb.removeSpan(span);
            ssb.setSpan(new SAURLSpan(span.getURL()), start, end, flags);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        // FLAG_ACTIVITY_NEW_TASK lets the start work when the widget's context is not an activity;
        // if no app handles the URL, the click only logs a warning.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getURL())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            widget.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            android.util.Log.w("SAURLSpan", "No activity for " + getURL());
        }
    }
}
