/*
 * Seek bar that grows to twice its base height while the user drags sideways and shrinks back on
 * release, on cancel, or on initStatus. The base height is the first non-zero height seen in
 * onSizeChanged. Every animation frame sets the height to the base times the current scale and
 * reports a derived value to an optional listener. Touches are swallowed until a horizontal move
 * passes the touch slop; after that they reach the normal seek handling, and the parent is told
 * not to intercept.
 */
package com.linecorp.linemusic.android.contents.view.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import com.linecorp.linemusic.android.util.ViewUtils;

public class PlayerSeekBar extends AppCompatSeekBar {

    /** Values */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 2.0f;
    private static final int ANI_DURATION = 250;

    /** Members */
    private boolean mAllowTouch = false;
    /**
     * Base height in pixels, where 0 means no non-zero size has been seen yet. onSizeChanged only
     * sets it while it is 0, so the height changes made by the animation never move the base.
     */
    private int mHeight = 0;

    private int mScaledTouchSlop;
    private float mTouchDownX;

    private ValueAnimator mLastAnimator = null;

    private ScaleAnimationListener mScaleAnimationListener;

    public PlayerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayerSeekBar(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mScaledTouchSlop = ViewConfiguration.get(context)
                .getScaledTouchSlop();
    }

    /**
     * Returns the bar to scale 1 and blocks touch until the next drag. It does nothing before the
     * base height is known, because the current scale is found by dividing by it.
     */
    public void initStatus() {
        // Restore the default scale once the height is known
        if (mHeight <= 0) {
            return;
        }

        startScaleYRevisionAnimation(false);
        mAllowTouch = false;
    }

    // Getter and Setter Function

    public void setScaleAnimationListener(ScaleAnimationListener listener) {
        mScaleAnimationListener = listener;
    }

    /**
     * Width and height of the content area, without padding.
     */
    public float getScaledHeight() {
        return getHeight() - getPaddingBottom() - getPaddingTop();
    }

    public float getScaledWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void startScaleYRevisionAnimation(boolean scaleUp) {
        // Starting from the current height keeps a reversal smooth: a bar with a 20 px base that
        // is now 30 px tall starts at scale 1.5.
        float currentScale = getHeight() / (float) mHeight;
        final float targetScaleY = scaleUp ? MAX_SCALE : MIN_SCALE;

        // Cancel last animator
        if (mLastAnimator != null && mLastAnimator.isRunning()) {
            // Only one animator may drive the height, so a running one is cancelled before the new
            // one starts.
            mLastAnimator.cancel();
            mLastAnimator = null;
        }

         ValueAnimator animator = ValueAnimator.ofFloat(currentScale, targetScaleY);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANI_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float progress = (float) valueAnimator.getAnimatedValue();

                // The height is the base times the scale, truncated to int: a 20 px base at scale
                // 1.5 gives 30 px.
                ViewUtils.setHeight(PlayerSeekBar.this, (int) (mHeight * progress), ViewGroup.LayoutParams.MATCH_PARENT);

                if (mScaleAnimationListener != null) {
                    // Scaling up from 1.0 to 2.0 reports progress / 2, which runs from 0.5 to 1.0.
                    // Scaling down from 2.0 to 1.0 reports 1 - 1 / progress, which runs from 0.5
                    // to 0.
                    float scale = scaleUp ? (progress / targetScaleY) : (1.0f - (targetScaleY / progress));
                    mScaleAnimationListener.onScaleAnimationUpdate(scale);
                }

                if (progress == targetScaleY) {
                    mLastAnimator = null;
                }
            }
        });
        animator.start();
        mLastAnimator = animator;
    }

    // Inherits Function

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Keep the first measured height as the base height
        if (mHeight == 0) {
            mHeight = h;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        // While disabled, only the shrink on up or cancel happens here, and every event goes
        // straight to the normal seek bar handling.
        if (!isEnabled()) {
            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_CANCEL) {
                startScaleYRevisionAnimation(false);
            }
            return super.onTouchEvent(event);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mAllowTouch = false;
                mTouchDownX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move counts as a drag only once it is farther than the touch slop along x from
                // the down point, and only if max is above 0. The growth starts once per gesture
                // because mAllowTouch is then true.
                if (Math.abs(event.getX() - mTouchDownX) > mScaledTouchSlop) {
                    if (!mAllowTouch) {
                        if (getMax() > 0) {
                            mAllowTouch = true;
                            startScaleYRevisionAnimation(true);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Up always shrinks the bar and is passed on to super, even when no drag started.
                mAllowTouch = true;
                startScaleYRevisionAnimation(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                mAllowTouch = false;
                startScaleYRevisionAnimation(false);

                break;
        }

        // Until a drag is recognised, events are consumed without calling super, so the seek
        // handling never sees the down or small moves.
        if (!mAllowTouch) {
            return true;
        }

        final ViewParent parent = getParent();
        if (parent != null) {
            // Stops scrolling parents from taking over the gesture once the drag is allowed.
            parent.requestDisallowInterceptTouchEvent(true);
        }

        return super.onTouchEvent(event);
    }

    public interface ScaleAnimationListener {
        void onScaleAnimationUpdate(float progress);
    }
}
