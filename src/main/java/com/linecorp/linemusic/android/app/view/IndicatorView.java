/*
 * Keeps a horizontal row of ImageViews, one per page, and gives the one at position the selected
 * drawable. setCount and setIndicatorResource rebuild the row from scratch, while setPosition only
 * reapplies drawables. Every path ends in updateSelection, so child i always reflects page i.
 */
package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of page dots: one per page, the dot of the current page drawn selected.
 */
public class IndicatorView extends LinearLayout {

    @DrawableRes
    private int normalResId;
    @DrawableRes
    private int selectedResId;
    /**
     * Pixel gap used as the left margin of every dot except the first.
     */
    private int spacing;
    private int count;
    private int position;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * The dot drawables of the other pages and of the current page, and the space between dots.
     */
    public void setIndicatorResource(@DrawableRes int normalResId, @DrawableRes int selectedResId, @DimenRes int spacingResId) {
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
        this.spacing = getResources().getDimensionPixelSize(spacingResId);
        rebuild();
    }

    public void setCount(int count) {
        // An unchanged count keeps the existing dots; only a real change rebuilds the row.
        if (this.count == count) {
            return;
        }
        this.count = count;
        rebuild();
    }

    public int getCount() {
        return count;
    }

    public void setPosition(int position) {
        // No range check: a position outside 0..count-1 leaves every dot in the normal state.
        this.position = position;
        updateSelection();
    }

    public int getPosition() {
        return position;
    }

    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final ImageView dot = new ImageView(getContext());
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                params.leftMargin = spacing;
            }
            addView(dot, params);
        }
        updateSelection();
    }

    private void updateSelection() {
        for (int i = 0; i < getChildCount(); i++) {
            final ImageView dot = (ImageView) getChildAt(i);
            final int resId = i == position ? selectedResId : normalResId;
            // A resource id of 0, as before setIndicatorResource is called, leaves the dot with no
            // image.
            final Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(getContext(), resId);
            dot.setImageDrawable(drawable);
            // The selected state is set too, so stateful drawables can react to it.
            dot.setSelected(i == position);
        }
    }
}
