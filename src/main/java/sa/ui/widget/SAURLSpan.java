package sa.ui.widget;

import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link of the app's feed texts: not underlined, opened with a VIEW intent (the app's own
 * screens take its links).
 */
public class SAURLSpan extends URLSpan {

	public SAURLSpan(String url) {
		super(url);
	}

	public static void replaceURLSpans(SpannableStringBuilder ssb) {
		for (URLSpan span : ssb.getSpans(0, ssb.length(), URLSpan.class)) {
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			ssb.removeSpan(span);
			ssb.setSpan(new SAURLSpan(span.getURL()), start, end, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getURL())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
