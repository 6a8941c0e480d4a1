/*
 * Centres an ImageSpan's drawable on the middle of the font's ascent-to-descent box instead of
 * resting it on the baseline. getSize grows the line's metrics when the drawable is taller than
 * the text, and draw moves the canvas so the drawable's middle sits at the same point. Both read
 * the drawable's bounds, so those must be set before the span is laid out.
 */
package com.linecorp.linemusic.android.app.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text line instead of on its baseline.
 */
public class CenterVerticalImageSpan extends ImageSpan {

    public CenterVerticalImageSpan(@NonNull Drawable drawable) {
        super(drawable);
    }

    public CenterVerticalImageSpan(@NonNull Context context, @DrawableRes int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        final Rect rect = getDrawable().getBounds();
        if (fm != null) {
            final Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            final int fontHeight = fontMetrics.descent - fontMetrics.ascent;
            final int drawableHeight = rect.height();
            final int centerY = fontMetrics.ascent + fontHeight / 2;

            // Metrics only grow. With ascent -30 and descent 10, fontHeight is 40 and centerY -10;
            // a 60px drawable needs -40..20, so ascent becomes -40 and descent 20, while a 20px
            // drawable leaves -30 and 10 unchanged.
            fm.ascent = Math.min(fontMetrics.ascent, centerY - drawableHeight / 2);
            fm.descent = Math.max(fontMetrics.descent, centerY + drawableHeight / 2);
            fm.top = fm.ascent;
            fm.bottom = fm.descent;
        }
        // The advance is the bounds' right edge, which equals the width when the bounds start at
        // 0.
        return rect.right;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        final Drawable drawable = getDrawable();
        final Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        // The baseline plus half of ascent + descent is the middle of the text; subtracting half
        // the drawable's height gives its top. With baseline 100 and the example metrics this is
        // 100 - 10 - 30 = 60, so the drawable spans 60..120.
        final int transY = y + (fontMetrics.descent + fontMetrics.ascent) / 2 - drawable.getBounds().height() / 2;

        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
