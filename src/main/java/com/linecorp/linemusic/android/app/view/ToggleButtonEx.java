/*
 * Draws a two-state toggle from two bitmaps: a background bitmap, with a selected bitmap slid
 * across it. setToggleResource must be called first, because it loads both bitmaps and creates the
 * ClipArea whose left offset sets where the selected bitmap is drawn. setSelection and
 * smoothSelection animate that offset with an ObjectAnimator, instantly or over 200 ms, and each
 * animation frame invalidates the view. onDraw draws nothing until both bitmaps and the clip area
 * exist.
 */
package com.linecorp.linemusic.android.app.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;

import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * 交换图片
 */
public class ToggleButtonEx extends View {

    /**
     * The animator calls ClipArea.setLeft by reflection through this property name, so the name
     * and the setter must stay in step.
     */
    private static final String PROPERTY_NAME = "left";
    private static final long SWAP_DURATION = 200L;

    private Bitmap mBackgroundBitmap;
    private Bitmap mSelectedBitmap;
    private int mSelectedWidth;
    private int mSelectedRight;
    private int mBackgroundWidth;
    private int mBackgroundHeight;
    private ClipArea mClipArea;
    private ObjectAnimator mObjectAnimator;

    public ToggleButtonEx(Context context) {
        super(context);
    }

    public ToggleButtonEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleButtonEx(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ToggleButtonEx(Context context, AttributeSet attrs,
                          int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setToggleResource(final @DrawableRes int backgroundResId,
                                  final @DrawableRes int selectedResId,
                                  final @DimenRes int selectedRightResId) {
        Drawable drawable = ViewUtils.getDrawable(backgroundResId);
        if (drawable instanceof BitmapDrawable) {
            mBackgroundBitmap = ((BitmapDrawable) drawable).getBitmap();
            mBackgroundWidth = mBackgroundBitmap.getWidth();
            mBackgroundHeight = mBackgroundBitmap.getHeight();
        }

        drawable = ViewUtils.getDrawable(selectedResId);
        if (drawable instanceof BitmapDrawable) {
            mSelectedBitmap = ((BitmapDrawable) drawable).getBitmap();
            mSelectedWidth = mSelectedBitmap.getWidth();
            // The slide distance is the selected bitmap's width minus a dimension resource; a
            // width of 100 and a dimension of 20 give a travel of 80 pixels.
            mSelectedRight = mSelectedWidth - ResourceHelper.getDimen(selectedRightResId);
        }

        mClipArea = new ClipArea();
    }

    public void setSelection(boolean selection) {
        handleSelection(selection, 0L);
    }

    public void smoothSelection(boolean selection) {
        handleSelection(selection, SWAP_DURATION);
    }

    private void handleSelection(boolean selection, long duration) {
        if (mObjectAnimator != null) {
            mObjectAnimator.cancel();
            mObjectAnimator = null;
        }

        // Selecting always starts from 0; deselecting starts from the current offset, so an
        // interrupted slide goes back from wherever it stopped. This reads mClipArea, so
        // setToggleResource must have been called first.
        final int start = selection ? 0 : mClipArea.left;
        final int end = selection ? mSelectedRight : 0;

        // Any running animator was cancelled above, so only one animation moves the offset at a
        // time; with a duration of 0, setSelection jumps straight to the end value.
        ObjectAnimator animator = ObjectAnimator.ofInt(mClipArea, PROPERTY_NAME, start, end);
        animator.setDuration(duration);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });

        mObjectAnimator = animator;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mBackgroundBitmap == null || mSelectedBitmap == null || mClipArea == null) {
            return;
        }

        // The layer is the background bitmap's size, and the clip below is undone by
        // restoreToCount.
        int count = canvas.saveLayer(0f, 0f, mBackgroundWidth, mBackgroundHeight, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(mBackgroundBitmap, 0f, 0f, null);
        final int left = mClipArea.left;
        // The clip limits the selected bitmap to its own width starting at the current offset;
        // with an offset of 80 and a width of 100 it covers x from 80 to 180.
        canvas.clipRect(left, 0, left + mSelectedWidth, mBackgroundHeight);
        canvas.drawBitmap(mSelectedBitmap, left, 0f, null);
        canvas.restoreToCount(count);
    }

    /**
     * Holder for the animated offset; the public setter lets ObjectAnimator find it by name.
     */
    public static final class ClipArea {

        int left;

        ClipArea() {
            setLeft(0);
        }

        public void setLeft(int left) {
            this.left = left;
        }

    }
}
