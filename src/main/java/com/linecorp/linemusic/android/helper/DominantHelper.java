/*
 * Tints views with a given dominant color. The ImageView and TextView overloads recolor drawables
 * with a SRC_IN color filter on a mutated drawable, so the color fills each drawable's shape. The
 * TextView overload also sets the text color, tints compound and background drawables, and
 * rebuilds CenterVerticalImageSpan icons inside spanned text. The ItemBehavior overloads make
 * backgrounds transparent and color the bottom border. The default-color helpers produce opaque
 * white.
 */
package com.linecorp.linemusic.android.helper;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.app.text.CenterVerticalImageSpan;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;

/**
 * 이미지의 dominant color를 다루기 위한 도우미 클래스
 */
public final class DominantHelper {

    /**
     * 0xFFFFFFFF is -1 as an int, and Integer.toHexString gives "ffffffff", so the result is
     * "#ffffffff", opaque white in ARGB.
     */
    public static String getDefaultDominantColor() {
        return "#" + Integer.toHexString(0xFFFFFFFF);
    }

    public static FontColorType getDefaultFontColorType() {
        // Color.parseColor turns that string back into a color int for FontColorType.parseColor.
        return FontColorType.parseColor(Color.parseColor(getDefaultDominantColor()));
    }

    /**
     * 이미지에 dominant color를 적용시킨다.
     *
     * @param imageView dominant color를 적용시킬 이미지 뷰
     * @param dominantColor dominant color
     */
    public static void setDominantColor(final ImageView imageView,
                                        @ColorInt final int dominantColor) {

        // Views that are not VISIBLE are skipped entirely, so a view shown later keeps whatever
        // tint it had before.
        if (imageView == null || imageView.getVisibility() != View.VISIBLE) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return;
        }

        // mutate() comes before setColorFilter so the filter does not spread to other drawables
        // loaded from the same resource, which share constant state. SRC_IN keeps only the
        // drawable's alpha and paints it in the given color.
        drawable.mutate().setColorFilter(dominantColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * 텍스트에 dominant color를 적용시킨다.
     *
     * @param textView dominant color를 적용시키고자 하는 텍스트뷰
     * @param dominantColor dominant color
     */
    public static void setDominantColor(final TextView textView,
                                        @ColorInt final int dominantColor) {

        // As with images, views that are not VISIBLE get no text color or drawable tint.
        if (textView == null || textView.getVisibility() != View.VISIBLE) {
            return;
        }

        // Set the text color to the dominant color.
        textView.setTextColor(dominantColor);

        // Get compound drawables.
        Drawable[] drawables = textView.getCompoundDrawables();

        // getCompoundDrawables returns four slots (left, top, right, bottom); empty slots are null
        // and are skipped.
        if (drawables != null) {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    // Apply max overlay in order to match with the font.
                    drawable.mutate().setColorFilter(dominantColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }

        // Set overlay color for the background drawable, if any.
        Drawable background = textView.getBackground();
        if (background != null) {
            // Apply max overlay in order to match with the font.
            background.mutate().setColorFilter(dominantColor, PorterDuff.Mode.SRC_IN);
        }

        //Clear src if it is TextViewEx for work above...
        if (textView instanceof TextViewEx) {
            final TextViewEx textViewEx = (TextViewEx) textView;
            final Drawable backgroundSrc = textViewEx.getBackgroundSrc();
            if (backgroundSrc != null) {
                textViewEx.setBackgroundSrc(null);
            }
        }

        CharSequence text = textView.getText();
        // Only SpannedString text is processed; plain Strings and other CharSequence types keep
        // their icons as they are.
        if (text instanceof SpannedString) {
            SpannedString spanText = (SpannedString) text;
            // The builder is a copy that can take new spans. setText is called only if at least
            // one image span was replaced.
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(spanText);

            int length = spanText.length();
            int fromIndex = 0;
            boolean isApplySpan = false;
            // Walks the text in segments bounded by CenterVerticalImageSpan start and end
            // positions. For example, in "xHello" with an icon span over 0–1, the first pass
            // covers 0–1 and finds the icon, and the second pass covers 1–6 and finds none.
            while (fromIndex < length) {
                int nextSpanTransition = spanText.nextSpanTransition(fromIndex, length,
                        CenterVerticalImageSpan.class);

                CenterVerticalImageSpan[] imageSpans = spanText.getSpans(fromIndex,
                        nextSpanTransition, CenterVerticalImageSpan.class);

                if (imageSpans != null && imageSpans.length > 0) {
                    int len = imageSpans.length;
                    for (int i = 0; i < len; i++) {
                        CenterVerticalImageSpan imageSpan = imageSpans[i];
                        if (imageSpan != null) {
                            Drawable drawable = imageSpan.getDrawable().mutate();
                            // Apply max overlay in order to match with the font.
                            drawable.setColorFilter(dominantColor, PorterDuff.Mode.SRC_IN);
                            int spanFlags = spanText.getSpanFlags(imageSpan);
                            // The replacement wraps the tinted drawable and is placed on the
                            // current segment range, using the original span's flags.
                            spanBuilder.setSpan(new CenterVerticalImageSpan(drawable), fromIndex,
                                    nextSpanTransition, spanFlags);
                            isApplySpan = true;
                        }
                    }
                }

                // nextSpanTransition returns a position past fromIndex, or length when no span
                // boundary remains, so the loop always advances and ends.
                fromIndex = nextSpanTransition;
            }

            if (isApplySpan) {
                textView.setText(spanBuilder);
            }
        }
    }

    /**
     * For separator rows, both background colors are transparent and only the bottom border
     * carries the dominant color.
     */
    public static void setSeparatorDominantColor(final ItemBehavior behavior,
                                                 @ColorInt final int dominantColor) {

        if (behavior == null) {
            return;
        }
        // Background color -> set transparent.
        behavior.setBackgroundColor(Color.TRANSPARENT, Color.TRANSPARENT);
        behavior.setBottomBorderColor(dominantColor);
    }

    public static void setDominantColor(final ItemBehavior behavior,
                                        @ColorInt final int dominantColor) {

        if (behavior == null) {
            return;
        }

        // Unlike the separator variant, the second background color argument receives the dominant
        // color.
        behavior.setBackgroundColor(Color.TRANSPARENT, dominantColor);
        behavior.setBottomBorderColor(dominantColor);
    }
}
