/*
 * Provides a Decorator header that inflates a layout holding one user-name text view. setTitle is
 * the only Decorator method with an effect: it writes the given title into that view. Every other
 * Decorator call, including applyOnClickListener, is empty, so this header neither styles buttons
 * nor forwards clicks.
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

public class UserHistoryDecoratorLayout extends ItemBehaviorLinearLayout implements Decorator {

    /**
     * Found once during inflation; setTitle dereferences it without a null check, so the layout
     * must contain userhistory_name.
     */
    private TextView mUserName;

    public UserHistoryDecoratorLayout(Context context) {
        super(context);
        // Each constructor runs initialized right after super, so mUserName is set before any
        // Decorator call can arrive.
        initialized(context);
    }

    public UserHistoryDecoratorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialized(context);
    }

    public UserHistoryDecoratorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialized(context);
    }

    /**
     * Attaches the inflated layout to this view, then looks up the name view from the returned
     * root, which is this layout.
     */
    private void initialized(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.v3_decorator_userhistory_layout, this, true);
        mUserName = (TextView) view.findViewById(R.id.userhistory_name);
    }

    /**
     * Clicks are not forwarded here, so a listener passed in has no effect on this header.
     */
    @Override
    public void applyOnClickListener(View.OnClickListener onClickListener) {
        // No operation;
    }

    @Override
    public void setTitle(@Nullable CharSequence title) {
        // A null title is passed through to setText, which shows empty text.
        mUserName.setText(title);
    }

    @Override
    public void setDescription(@Nullable CharSequence description) {
        // No operation;
    }

    @Override
    public void setDominantColor(@ColorInt @Nullable Integer dominantStartColor, @Nullable FontColorType fontColorType) {
        // No operation;
    }

    @Override
    public void setSubDescription(@Nullable CharSequence description) {
        // No operation;
    }

    @Override
    public void setButtonText(@Nullable CharSequence text) {
        // No operation;
    }

    @Override
    public void setSubButtonText(@Nullable CharSequence text) {
        // No operation;
    }

    @Override
    public void setButtonSelected(boolean isSelect) {
        // No operation;
    }

    @Override
    public void setSubButtonSelected(boolean isSelect) {
        // No operation;
    }

    @Override
    public void setButtonBackground(@DrawableRes int resId) {
        // No operation;
    }

    @Override
    public void setButtonVisibility(int visibility) {
        // No operation;
    }

    @Override
    public void setButtonCompoundDrawablesWithIntrinsicBounds(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        // No operation;
    }

    @Override
    public void setButtonEnabled(boolean isEnable) {
        // No operation;
    }
}
