/*
 * Setter contract for views that decorate a content item with a title, descriptions, a main
 * button, a sub button and a click handler, plus the dominant-color hook inherited from
 * DominantColorable. Implementations may leave members that they do not display as no-ops.
 */
package com.linecorp.linemusic.android.contents.view.decorator;

import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.linecorp.linemusic.android.contents.view.DominantColorable;

public interface Decorator extends DominantColorable {
    String TAG = "Decorator";

    void setTitle(@Nullable CharSequence title);

    void setDescription(@Nullable CharSequence description);

    void setSubDescription(@Nullable CharSequence description);

    void applyOnClickListener(View.OnClickListener onClickListener);

    void setButtonVisibility(int visibility);

    void setButtonText(@Nullable CharSequence text);

    void setSubButtonText(@Nullable CharSequence text);

    void setButtonEnabled(boolean enabled);

    void setButtonSelected(boolean selected);

    void setSubButtonSelected(boolean selected);

    /**
     * Takes drawable resource ids for the four sides of the button text, following TextView's
     * left, top, right, bottom order.
     */
    void setButtonCompoundDrawablesWithIntrinsicBounds(
            @DrawableRes int drawableIdLeft,
            @DrawableRes int drawableIdTop,
            @DrawableRes int drawableIdRight,
            @DrawableRes int drawableIdBottom);

    void setButtonBackground(@DrawableRes int drawableResId);
}
