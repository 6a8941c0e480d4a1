/*
 * A Decorator view that shows only a title line for a coin event. Each constructor inflates the
 * coin-event layout into this vertical linear layout, caches the title TextView and sets a bottom
 * border color. Every other Decorator call, including descriptions, buttons, the click listener
 * and dominant color, is accepted and ignored, so callers can drive it through the shared
 * interface without type checks.
 */
package com.linecorp.linemusic.android.contents.view.decorator;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorLinearLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;

public class CoinEventDecoratorLayout extends ItemBehaviorLinearLayout implements Decorator {
    private TextView mTitle;

    public CoinEventDecoratorLayout(Context context) {
        super(context);
        init(context);
    }

    public CoinEventDecoratorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CoinEventDecoratorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs from each constructor after super. The layout must contain event_coin_title, because
     * setTitle dereferences mTitle without a null check.
     */
    private void init(Context context) {
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.v3_decorator_event_coin_layout, this, true);

        mTitle = findViewById(R.id.event_coin_title);

        setBottomBorderColor(ResourceHelper.getColor(R.color.v3_color31));
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // Passing null shows an empty title rather than hiding the view.
        mTitle.setText(title);
    }

    /**
     * The layout has no description view, so description text is dropped.
     */
    @Override
    public void setDescription(@Nullable CharSequence description) {
    }

    @Override
    public void setSubDescription(@Nullable CharSequence title) {
    }

    /**
     * No listener is attached, so a click handler passed through the Decorator interface has no
     * effect on this view.
     */
    @Override
    public void applyOnClickListener(View.OnClickListener onClickListener) {
    }

    @Override
    public void setButtonText(@Nullable CharSequence text) {
    }

    @Override
    public void setButtonEnabled(boolean enabled) {
    }

    @Override
    public void setButtonVisibility(int visibility) {
    }

    @Override
    public void setSubButtonText(@Nullable CharSequence text) {
    }

    @Override
    public void setSubButtonSelected(boolean selected) {
    }

    @Override
    public void setButtonSelected(boolean selected) {
    }

    /**
     * Colors stay fixed; only the border color set in init is applied.
     */
    @Override
    public void setDominantColor(@ColorInt @Nullable Integer dominantColor, @Nullable FontColorType fontColorType) {
    }

    @Override
    public void setButtonCompoundDrawablesWithIntrinsicBounds(@DrawableRes int drawableIdLeft,
                                                              @DrawableRes int drawableIdTop,
                                                              @DrawableRes int drawableIdRight,
                                                              @DrawableRes int drawableIdBottom) {
    }

    @Override
    public void setButtonBackground(@DrawableRes int drawableResId) {
    }
}
