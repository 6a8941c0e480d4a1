/*
 * Lets a view take a dominant color and a matching font color set, either of which may be null.
 */
package com.linecorp.linemusic.android.contents.view;

import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;

public interface DominantColorable {
    void setDominantColor(@ColorInt @Nullable Integer color, @Nullable FontColorType fontColorType);
}
