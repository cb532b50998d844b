/*
 * Reserves a margin of gap-before, bullet diameter and gap-after in front of every line of the
 * paragraph, and draws a filled circle only on the line where the span starts.
 */
package sa.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A bullet in front of a paragraph: radius, gap before and after it in dp, in the given colour.
 */
public class SABulletSpan implements LeadingMarginSpan {
    private final int mRadius;
    private final int mGapBefore;
    private final int mGapAfter;
    private final int mColor;

    /**
     * The argument order puts gap-after before gap-before; all three sizes are turned into pixels
     * once, here.
     */
    public SABulletSpan(Context context, int radiusDp, int gapAfterDp, int gapBeforeDp, int color) {
        mRadius = GUI.dpToPx(context, radiusDp);
        mGapAfter = GUI.dpToPx(context, gapAfterDp);
        mGapBefore = GUI.dpToPx(context, gapBeforeDp);
        mColor = color;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // With radius 3 px, gap-before 4 px and gap-after 6 px, the margin is 4 + 6 + 6 = 16 px on
        // each line, bullet or not.
        return mGapBefore + 2 * mRadius + mGapAfter;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout l) {
        if (((Spanned) text).getSpanStart(this) == start) {
            int oldColor = p.getColor();
            Paint.Style style = p.getStyle();
            p.setColor(mColor);
            p.setStyle(Paint.Style.FILL);
            // dir is -1 for right-to-left text, so the centre lands gapBefore + radius from x on
            // the correct side; colour and style are restored afterwards because the same paint
            // then draws the text.
            c.drawCircle(x + dir * (mGapBefore + mRadius), (top + bottom) / 2.0f, mRadius, p);
            p.setColor(oldColor);
            p.setStyle(style);
        }
    }
}
