package sa.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet before a paragraph: margin, bullet radius and gap in dp, in the given colour.
 */
public class SABulletSpan implements LeadingMarginSpan {

	private final int mMargin;
	private final int mGap;
	private final int mRadius;
	private final int mColor;

	public SABulletSpan(Context context, int marginDp, int gapDp, int radiusDp, int color) {
		mMargin = GUI.dpToPx(context, marginDp);
		mGap = GUI.dpToPx(context, gapDp);
		mRadius = GUI.dpToPx(context, radiusDp);
		mColor = color;
	}

	@Override
	public int getLeadingMargin(boolean first) {
		return mMargin + 2 * mRadius + mGap;
	}

	@Override
	public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
			CharSequence text, int start, int end, boolean first, Layout layout) {
		if (((Spanned) text).getSpanStart(this) == start) {
			int color = p.getColor();
			Paint.Style style = p.getStyle();
			p.setColor(mColor);
			p.setStyle(Paint.Style.FILL);
			c.drawCircle(x + dir * (mMargin + mRadius), (top + bottom) / 2f, mRadius, p);
			p.setColor(color);
			p.setStyle(style);
		}
	}
}
