/*
 * Builds pressable plain-colour backgrounds from two colours; the whole behaviour lies in the
 * order of the state entries.
 */
package com.linecorp.linemusic.android.helper;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;

public class DrawableHelper {

    /**
     * A background of the given colour that shows pressedColor while pressed.
     */
    public static Drawable generateColorDrawable(@ColorInt int color, @ColorInt int pressedColor) {
        final StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The empty state set matches every state, and StateListDrawable uses the first entry that
        // matches, so the pressed entry has to be added first or it would never show.
        drawable.addState(new int[]{}, new ColorDrawable(color));
        return drawable;
    }
}
