/*
 * Draws a full background ring, an arc sweeping clockwise from the top in proportion to a value,
 * and centred text lines. setPercentage stores the clamped target in mPercentage, while onDraw
 * renders mShownPercentage. Without animation the two match at once; with animation a
 * ValueAnimator moves the shown value from 0 to the target and invalidates on each step. At most
 * one animator is kept: a new setPercentage call, or detaching from the window, cancels the
 * running one.
 */
package com.linecorp.linemusic.android.contents.view.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;

/**
 * Percentage animation view
 * A ring whose green arc covers the given percentage, with the percentage, a title and a sub
 * title written inside it. The arc can grow from 0 to the percentage.
 */
public class PercentageAnimationView extends View {

    private static final long ANIMATION_DURATION = 700L;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRectF = new RectF();

    /**
     * Target value, always between 0 and 100 after setPercentage.
     */
    private int mPercentage;
    /**
     * Value actually drawn; it differs from mPercentage only while an animation is pending or
     * running.
     */
    private float mShownPercentage;
    private String mTitle;
    private String mSubTitle;
    private ValueAnimator mAnimator;

    public PercentageAnimationView(Context context) {
        super(context);
        init();
    }

    public PercentageAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final float stroke = dp(6);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setColor(ResourceHelper.getColor(R.color.v3_com01_10));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setColor(ResourceHelper.getColor(R.color.default_green));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(ResourceHelper.getColor(R.color.v3_com01));
    }

    public void setPercentage(int percentage, boolean animate) {
        setPercentage(percentage, animate, 0);
    }

    /**
     * The percentage is kept between 0 and 100. With animate, the arc grows from 0 after
     * startDelay ms.
     */
    public void setPercentage(int percentage, boolean animate, int startDelay) {
        // For example 150 becomes 100 and -5 becomes 0.
        mPercentage = Math.max(0, Math.min(100, percentage));
        // Any running animation is cancelled first, so two animators never write mShownPercentage
        // at once.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }

        if (!animate) {
            mShownPercentage = mPercentage;
            invalidate();
            return;
        }

        // Reset to 0 so the arc stays empty during the start delay instead of showing the old
        // value.
        mShownPercentage = 0F;
        mAnimator = ValueAnimator.ofFloat(0F, mPercentage);
        mAnimator.setDuration(ANIMATION_DURATION);
        // A negative delay is treated as 0.
        mAnimator.setStartDelay(Math.max(0, startDelay));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofFloat produces Float values; each one is stored and the view is redrawn with
                // it.
                mShownPercentage = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public int getPercentage() {
        return mPercentage;
    }

    public void setTitle(@Nullable String title) {
        mTitle = title;
        invalidate();
    }

    public void setSubTitle(@Nullable String subTitle) {
        mSubTitle = subTitle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 110 dp square; resolveSize lets an exact spec, or a smaller at-most spec,
        // take precedence.
        final int size = (int) dp(110);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
            // Runs only when an animation was active, and jumps to the final value so a view that
            // is attached again shows the full arc, not a partial one.
            mShownPercentage = mPercentage;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float half = mRingPaint.getStrokeWidth() / 2F;
        // A stroke straddles its path, so insetting by half the stroke on each side keeps the ring
        // inside the view; a 110 dp square with a 6 dp stroke gives a 104 dp circle.
        final float diameter = Math.min(getWidth(), getHeight()) - half * 2F;
        // A view too small for the stroke draws nothing at all.
        if (diameter <= 0) {
            return;
        }
        final float left = (getWidth() - diameter) / 2F;
        final float top = (getHeight() - diameter) / 2F;
        mRectF.set(left, top, left + diameter, top + diameter);

        canvas.drawOval(mRectF, mRingPaint);
        // A start angle of -90 is twelve o'clock, and the sweep is 360 × value / 100; 25% sweeps
        // 90 degrees clockwise to three o'clock.
        canvas.drawArc(mRectF, -90F, 360F * mShownPercentage / 100F, false, mArcPaint);

        final float centerX = getWidth() / 2F;
        final float centerY = getHeight() / 2F;
        mTextPaint.setTextSize(dp(18));
        // Shows the rounded drawn value, so the number counts up with the arc; 42.6 is shown as
        // "43%".
        canvas.drawText(Math.round(mShownPercentage) + "%", centerX, centerY - dp(6), mTextPaint);
        mTextPaint.setTextSize(dp(12));
        if (mTitle != null) {
            // Title and sub title sit below the centre at fixed offsets; a null text is skipped
            // without moving the other.
            canvas.drawText(mTitle, centerX, centerY + dp(12), mTextPaint);
        }
        if (mSubTitle != null) {
            canvas.drawText(mSubTitle, centerX, centerY + dp(28), mTextPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
