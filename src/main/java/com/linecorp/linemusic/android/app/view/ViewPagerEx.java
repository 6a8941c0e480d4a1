/*
 * Extends ViewPager with a page margin read from resources, a wrap-content height taken from the
 * tallest child, and a switch that turns off touch paging. Measurement only changes when the
 * height spec is not exact. With the switch off, both touch overrides return false without calling
 * the superclass, so only touch handling is affected.
 */
package com.linecorp.linemusic.android.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.util.JavaUtils;

public class ViewPagerEx extends ViewPager {

    public static final String TAG = "ViewPagerEx";
    protected final String IDENTITY_HASHCODE;

    private boolean mTouchPageScrollable = true;

    public ViewPagerEx(Context context) {
        super(context);
        IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
        initialize(context);
    }

    public ViewPagerEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);
        initialize(context);
    }

    private void initialize(Context context) {
        final int pageMargin = context.getResources().getDimensionPixelSize(R.dimen.viewpager_page_margin);
        this.setPageMargin(pageMargin);
    }

    public void setTouchPageScrollable(boolean scrollable) {
        this.mTouchPageScrollable = scrollable;
    }

    public boolean isTouchPageScrollable() {
        return mTouchPageScrollable;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An exact height needs no child measuring.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Wrap content: use the tallest child's height
        int height = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with the pager's width spec and an unspecified height to get
            // its natural height; with no children the height stays 0.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childHeight = child.getMeasuredHeight();
            if (childHeight > height) {
                height = child.getMeasuredHeight();
            }
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When touch paging is off, events are neither intercepted nor handled, so swipes do not
        // change pages.
        if (mTouchPageScrollable) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mTouchPageScrollable) {
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                JavaUtils.eat(e);
            }
        }
        return false;
    }
}
