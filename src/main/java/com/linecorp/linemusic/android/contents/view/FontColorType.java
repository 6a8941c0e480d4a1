/*
 * Holds four fixed sets of text, underline and overlap colors, read from app color resources when
 * the enum is first initialized. parseColor picks one set from the lightness of a given color.
 * Callers use parseColor to get text colors that suit a background.
 */
package com.linecorp.linemusic.android.contents.view;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.ColorUtils;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;

public enum FontColorType {
    /**
     * Each constant calls ResourceHelper.getColor during class initialization, so ResourceHelper
     * must be able to resolve colors before this enum is first touched. Type04 alone uses
     * different main, sub and description text colors.
     */
    Type01(ResourceHelper.getColor(R.color.v3_com02),ResourceHelper.getColor(R.color.v3_com02_30),ResourceHelper.getColor(R.color.v3_com02_60), ResourceHelper.getColor(R.color.v3_com02_20), ResourceHelper.getColor(R.color.v3_com02_05), ResourceHelper.getColor(R.color.v3_com02_05)),
    Type02(ResourceHelper.getColor(R.color.v3_com02),ResourceHelper.getColor(R.color.v3_com02_30),ResourceHelper.getColor(R.color.v3_com02_60), ResourceHelper.getColor(R.color.v3_com01_80), ResourceHelper.getColor(R.color.v3_com01_30), ResourceHelper.getColor(R.color.v3_com01_15)),
    Type03(ResourceHelper.getColor(R.color.v3_com02),ResourceHelper.getColor(R.color.v3_com02_30),ResourceHelper.getColor(R.color.v3_com02_60), ResourceHelper.getColor(R.color.v3_com01_40), ResourceHelper.getColor(R.color.v3_com01_15), ResourceHelper.getColor(R.color.v3_com01_10)),
    Type04(ResourceHelper.getColor(R.color.v3_com09),ResourceHelper.getColor(R.color.v3_com01_30),ResourceHelper.getColor(R.color.v3_com01_60), ResourceHelper.getColor(R.color.v3_com06), ResourceHelper.getColor(R.color.v3_com07), ResourceHelper.getColor(R.color.v3_com07));

    @ColorInt public final int textColor;
    @ColorInt public final int subTextColor;
    @ColorInt public final int descTextColor;
    @ColorInt public final int underlineColor;
    @ColorInt public final int itemUnderlineColor;
    @ColorInt public final int itemOverlapColor;

    FontColorType(@ColorInt int textColor, @ColorInt int subTextColor, @ColorInt int descTextColor, @ColorInt int underlineColor, @ColorInt int itemUnderlineColor, @ColorInt int itemOverlapColor){
        this.textColor = textColor;
        this.subTextColor = subTextColor;
        this.descTextColor = descTextColor;
        this.underlineColor = underlineColor;
        this.itemUnderlineColor = itemUnderlineColor;
        this.itemOverlapColor = itemOverlapColor;
    }

    /**
     * Only red, green and blue are converted to HSL, so alpha is ignored, and the lightness in
     * hsl[2] (0 to 1) picks the type. Ranges: 0.76 and above gives Type04, 0.21 up to 0.76 gives
     * Type03, 0.11 up to 0.21 gives Type02, and anything lower gives Type01. Examples: white has
     * lightness 1.0 and gives Type04; mid gray 0x808080 is about 0.50 and gives Type03; black is 0
     * and gives Type01.
     */
    public static FontColorType parseColor(@ColorInt int color) {
        float[] hsl = new float[3];
        ColorUtils.RGBToHSL(Color.red(color), Color.green(color), Color.blue(color), hsl);
        
        if (hsl[2] >= 0.76f){
            return Type04;
        } else if (hsl[2] >= 0.21f) {
            return Type03;
        } else if (hsl[2] >= 0.11f) {
            return Type02;
        }
        
        return Type01;
    }
}
