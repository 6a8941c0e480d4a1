/*
 * Search results header bar that inflates an info label and a tappable order label into itself and
 * gives the bar a fixed height from a dimension resource. Callers set the two texts separately and
 * attach one click listener, which goes only to the order label.
 */
package com.linecorp.linemusic.android.contents.view.info;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.contents.view.FontColorType;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * SearchInfoBar View Layout
 */
public class SearchInfoBarLayout extends FrameLayout implements InfoBar {

    private final TextView mInfoTextView;
    private final TextView mOrderTextView;

    private FontColorType mFontColorType;
    private Integer mDominantColor;

    private final int mBottomLineHeight;

    public SearchInfoBarLayout(final Context context) {
        super(context);
        setId(R.id.infobar_view);

        // Inflating with attachToRoot true adds the layout's children directly under this
        // FrameLayout, so the lookups below search those new children.
        final View rootView = LayoutInflater.from(context).inflate(R.layout.v3_search_infobar_layout, this,
                true);
        mInfoTextView = (TextView) rootView.findViewById(R.id.info_text);
        mOrderTextView = (TextView) rootView.findViewById(R.id.order_text);

        // The bar's height comes from the infobar dimension resource, not from the inflated
        // content.
        ViewUtils.setHeight(this, ResourceHelper.getDimen(R.dimen.v3_infobar_height), -1);

        mBottomLineHeight = ResourceHelper.getDimen(R.dimen.v3_border_size);
    }

    /**
     * Both values are stored as given, nulls included; this method does not invalidate or recolor
     * any child view.
     */
    @Override
    public void setDominantColor(@Nullable @ColorInt final Integer color,
                                 @Nullable final FontColorType fontColorType) {
        mDominantColor = color;
        mFontColorType = fontColorType;
    }

    @Override
    public void setInfo(@Nullable final CharSequence subject) {
        mInfoTextView.setText(subject);
    }

    public void setOrderText(@Nullable final CharSequence order) {
        mOrderTextView.setText(order);
    }

    @Override
    public void applyOnClickListener(View.OnClickListener clickListener) {
        // The null check covers a layout that lacks the order_text id, where findViewById returns
        // null.
        if (mOrderTextView != null) {
            mOrderTextView.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int width, int height) {
        super.onLayout(changed, left, top, width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }
}
