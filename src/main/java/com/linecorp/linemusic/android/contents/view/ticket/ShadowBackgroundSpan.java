/*
 * Span that replaces its text with the same text drawn over a filled rectangle, using its own
 * background and text colors. getSize reserves exactly the measured text width. draw paints the
 * rectangle into that room and then the text on top of it. chooseHeight resets the line's font
 * metrics to the paint's own.
 */
package com.linecorp.linemusic.android.contents.view.ticket;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;

public class ShadowBackgroundSpan extends ReplacementSpan implements LineHeightSpan.WithDensity {

    private int mBackgroundColor;
    private int mTextColor;
    private float mVerticalExtraPadding;
    private float mHorizontalExtraPadding;

    public ShadowBackgroundSpan(final int backgroundColor, final int textColor, final float VerticalExtraPadding, final float HorizontalExtraPadding) {
        mBackgroundColor = backgroundColor;
        mTextColor = textColor;
        mVerticalExtraPadding = VerticalExtraPadding;
        mHorizontalExtraPadding = HorizontalExtraPadding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // Example: x 10, y 100, text size 40, vertical padding 6, horizontal padding 4 and width
        // 120 give a rectangle from (14, 66) to (130, 106). The vertical padding shifts the box
        // down, while the horizontal padding only trims its left edge.
        final float textWidth = paint.measureText(text, start, end);
        paint.setColor(mBackgroundColor);

        canvas.save();
        canvas.drawRect(x + mHorizontalExtraPadding, y - paint.getTextSize() + mVerticalExtraPadding, x + textWidth, y + mVerticalExtraPadding, paint);
        paint.setColor(mTextColor);
        canvas.drawText(text, start, end, x, y, paint);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, FontMetricsInt fm) {
        // Rounded to whole pixels. fm is not set here; the line height comes from chooseHeight.
        return Math.round(paint.measureText(text, start, end));
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, FontMetricsInt fm, TextPaint paint) {
        // Overwrites every metric in fm with the paint's own, dropping any values already put
        // there.
        FontMetricsInt metrics = paint.getFontMetricsInt();
        fm.top = metrics.top;
        fm.ascent = metrics.ascent;
        fm.descent = metrics.descent;
        fm.bottom = metrics.bottom;
        fm.leading = metrics.leading;
    }

    /**
     * This overload leaves fm unchanged.
     */
    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {

    }

}
