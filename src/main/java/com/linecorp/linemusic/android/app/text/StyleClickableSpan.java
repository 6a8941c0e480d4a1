/*
 * A ClickableSpan whose look and action are fixed at construction: updateDrawState applies the
 * colour and underline flag to the text paint, and onClick passes the click to the listener when
 * there is one.
 */
package com.linecorp.linemusic.android.app.text;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span drawn in its own colour, underlined or not, that hands the click on.
 */
public class StyleClickableSpan extends ClickableSpan {

    @ColorInt
    private final int textColor;
    private final boolean underline;
    private final View.OnClickListener clickListener;

    public StyleClickableSpan(@ColorInt int textColor, boolean underline, View.OnClickListener clickListener) {
        this.textColor = textColor;
        this.underline = underline;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // With a null listener the span still draws styled, but clicks do nothing.
        if (clickListener != null) {
            clickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint textPaint) {
        // Overriding without calling super means the link colour and forced underline of the base
        // span never apply; the colour given here is used, and underlining follows the flag.
        textPaint.setColor(textColor);
        textPaint.setUnderlineText(underline);
    }
}
