/*
 * Draws three bottom-anchored bars, each a fifth of the width, in the first, third and fifth
 * fifths of the view. While enabled, each bar top is random and a redraw is scheduled 150 ms
 * later, so the bars keep jumping for as long as the view is drawn. While disabled, the bars have
 * fixed heights at low alpha and no further frame is scheduled.
 */
package com.linecorp.linemusic.android.contents.view.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.helper.ResourceHelper;

import java.util.Random;

/**
 * Equalizer animation view
 * width를 5등분한 폭의 막대 3개를 그려준다.
 *
 * */
public class EqualizerAnimationView extends View {

    private Paint mPaint;
    private Paint mDisabledPaint;

    private Random mRandom;

    private RectF mRectF = new RectF();

    public EqualizerAnimationView(Context context) {
        super(context);

        init();
    }

    public EqualizerAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EqualizerAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EqualizerAnimationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * Class의 attribute를 초기화 해준다.
     *
     * */
    private void init() {
        mPaint = new Paint();
        mPaint.setColor(ResourceHelper.getColor(R.color.default_green));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mDisabledPaint = new Paint();
        mDisabledPaint.setColor(ResourceHelper.getColor(R.color.default_green));
        mDisabledPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // 255 * 0.2 = 51, so disabled bars are drawn faint.
        mDisabledPaint.setAlpha((int) (255 * 0.2f));

        mRandom = new Random();
    }

    /**
     * Equalizer animation을 150ms마다 그려준다.
     *
     * */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // Returning here also skips scheduling the next frame, so the animation stops until
        // something else redraws the view.
        if(width == 0 || height == 0) {
            return;
        }

        // Integer division: a width of 53 gives 10, placing bars at 0-10, 20-30 and 40-50 and
        // leaving 3 pixels unused on the right.
        int rectanglesWidth = width / 5;

        // disabled 상태일 때는 높이값 random으로 변경 없이 고정 값으로 그려준다.
        if(!isEnabled()) {
            // Disabled bars use fixed tops at 40%, 10% and 60% of the height.
            mRectF.set(0, height * 0.4f, rectanglesWidth, height);
            canvas.drawRect(mRectF, mDisabledPaint);

            mRectF.set(rectanglesWidth * 2, height * 0.1f, rectanglesWidth * 3, height);
            canvas.drawRect(mRectF, mDisabledPaint);

            mRectF.set(rectanglesWidth * 4, height * 0.6f, rectanglesWidth * 5, height);
            canvas.drawRect(mRectF, mDisabledPaint);
        }
        else {
            // Reseeded from the clock every frame, so two frames in the same millisecond get the
            // same bar heights.
            mRandom.setSeed(System.currentTimeMillis());

            // The bound for nextInt is the height minus a third of it, at least 1 for any non-zero
            // height; a height of 30 gives tops from 0 to 19, so each bar is at least 11 pixels
            // tall.
            final int equalizerSectionHeight = height / 3;

            mRectF.set(0, mRandom.nextInt(height - equalizerSectionHeight), rectanglesWidth, height);
            canvas.drawRect(mRectF, mPaint);

            mRectF.set(rectanglesWidth * 2, mRandom.nextInt(height - equalizerSectionHeight), rectanglesWidth * 3, height);
            canvas.drawRect(mRectF, mPaint);

            mRectF.set(rectanglesWidth * 4, mRandom.nextInt(height - equalizerSectionHeight), rectanglesWidth * 5, height);
            canvas.drawRect(mRectF, mPaint);

            // Requests another onDraw after 150 ms, which keeps the loop running while the view is
            // enabled and being drawn.
            postInvalidateDelayed(150);
        }
    }
}
