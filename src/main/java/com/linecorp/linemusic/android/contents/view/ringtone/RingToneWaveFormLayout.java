/*
 * Custom view that draws a scrollable timeline for picking a ringtone section: one vertical line
 * per second spaced mLineGap pixels apart, the sound file's smoothed waveform, corner time labels,
 * and a movable play section with left and right edge controls, start and end labels, a playback
 * progress fill and a centered drag handle. Horizontal position is shared state: mDx scrolls the
 * content, mPlaySectionDx places the section in view coordinates, and the two control offsets move
 * its edges relative to the maximum play length. onDraw stores the bounds of the section and
 * control drawables, and the touch handlers later hit-test against and clamp with those bounds, so
 * a draw must happen before touches are resolved. Touches flow through dispatchTouchEvent into
 * down, move and up handlers that pick a drag target, apply clamped deltas, auto-scroll through a
 * Handler when the section hits an edge, and report start, change and confirm events to
 * WaveFormListener.
 */
package com.linecorp.linemusic.android.contents.view.ringtone;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.framework.ringtone.soundfile.CheapSoundFile;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

/**
 * Horizontal layout in content pixels is x = mSideMargin + seconds × mLineGap, with a mSideMargin
 * gutter at each end; screen x equals content x plus mDx.
 */
public class RingToneWaveFormLayout extends View {

    /**
     * Pixels scrolled per auto-move tick; at one tick every AUTO_MOVE_DURATION ms this is 50 px
     * per second.
     */
    private static final float AUTO_MOVE_DISTANCE = 5.f;
    private static final int AUTO_MOVE_DURATION = 100;

    /**
     * Alpha levels on the 0 to 255 scale; the int casts truncate them to 51, 102 and 178.
     */
    private static final int ALPHA_20 = (int) (255 * 0.2f);
    private static final int ALPHA_40 = (int) (255 * 0.4f);
    private static final int ALPHA_70 = (int) (255 * 0.7f);
    private static final int ALPHA_OPAQUE = 255;

    /**
     * Every TEN_SECOND-th second line, second 0 included, is drawn with the ten-second paint.
     */
    private static final int TEN_SECOND = 10;
    private static final int MILLI_SECOND = 1000;
    private static final int ADDITIONAL_GAP = 2;

    /**
     * Started fires on touch down on the section or a control and again when any drag passes the
     * slop; changed fires when a drag ends, with times in ms; confirmed fires when the section or
     * a control is released without dragging.
     */
    public interface WaveFormListener {
        void onPositionChangeStarted();

        void onPositionChanged(int runningTimeMs, int startPositionMs, int endPositionMs);

        void onPositionConfirmed();
    }

    /**
     * NONE covers touches in the top text band, and TIME_LINE covers every other touch that misses
     * the section and both controls.
     */
    public enum DragTarget {
        NONE, TIME_LINE, PLAY_SECTION, LEFT_CONTROL, RIGHT_CONTROL,
    }

    /**
     * Bound to the looper of the thread that constructs the view; it schedules the
     * AutoMoveRunnable ticks.
     */
    private final Handler mHandler = new Handler();

    private int mTouchSlop = 0;

    private int mLineThickness;
    private int mLineGap;
    private int mTextAreaHeight;
    private int mTextGap;
    private int mTextHorizontalGap;
    private int mSideMargin;
    private int mBottomMargin;
    private int mBaseBottomMargin;

    /**
     * Horizontal scroll of the content, kept by setDx between viewWidth - mTotalDistance and 0.
     */
    private float mDx = 0;

    private Paint mTimeBgPaint;
    private Paint mSecondLinePaint;
    private Paint mTenSecondLinePaint;
    private Paint mTimePaint;
    private Paint mPlayTimeLeftPaint, mPlayTimeRightPaint;
    private Paint mWavePaint;

    private Drawable mPlaySectionDrawable;
    private Drawable mPlayDrawable;
    private Drawable mDragBarDrawable;

    /**
     * Screen x of the section's left edge before the left offset; it does not follow mDx, so
     * scrolling changes which seconds the section covers.
     */
    private float mPlaySectionDx = 0;
    private Drawable mPlaySectionLeftControlDrawable;
    private Drawable mPlaySectionRightControlDrawable;
    private Drawable mPlaySectionControlDimmedDrawable; // 클릭 상태일 때 적용 될 이미지 (outline)
    /**
     * Pixel offsets of the edges from a maximum-length section; a positive left offset or a
     * negative right offset shortens it.
     */
    private float mPlaySectionLeftControlDx = 0;
    private float mPlaySectionRightControlDx = 0;
    /**
     * Track length in ms; 0 or less makes onDraw stop after the background.
     */
    private int mRunningTimeMs = 0;
    /**
     * Content width in pixels: whole seconds × mLineGap plus a gutter at each end.
     */
    private int mTotalDistance = 0;

    /**
     * Playback position in ms; above 0 it enables the progress fill and dims the section and the
     * handle.
     */
    private int mCurrentTimeMs = 0;
    private int mMaxPlayDurationMs = 0;
    private int mMinPlayDurationMs = 0;

    private CheapSoundFile mSoundFile = null;

    /**
     * Scratch rect reused for text measuring by drawTime and drawPlayTime.
     */
    private Rect mBounds = new Rect();
    /**
     * x of the last applied touch, used to turn each move into a delta.
     */
    private float mLastX = 0.0f;
    /**
     * True once a gesture has moved past the touch slop; handleActionUp uses it to tell taps from
     * drags.
     */
    private boolean mBeginDrag = false;

    private WaveFormListener mListener = null;
    private DragTarget mDragTarget = DragTarget.NONE;

    private boolean mIsAutoMoveRunning = false;
    /**
     * Section x recorded when auto-scroll last started; moving more than the slop back from it
     * stops the auto-scroll.
     */
    private float mAutoMoveBeginDx = 0.0f;
    private AutoMoveRunnable mAutoMoveRunnable = new AutoMoveRunnable();

    public RingToneWaveFormLayout(Context context) {
        super(context);
        init(context, null);
    }

    public RingToneWaveFormLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RingToneWaveFormLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RingToneWaveFormLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Reads the background color from the styled attributes, loads dimensions and builds every
     * paint and drawable the draw methods use.
     */
    private void init(Context context, AttributeSet attrs) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Attribute 0 defaults to color 0, which makes drawTimeAndBottomBackground draw nothing.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ringtonewaveformlayout);
        int mBackgroundColor = typedArray.getInteger(0, 0);
        typedArray.recycle();

        mLineThickness = ResourceHelper.getDimen(R.dimen.m_ring_tone_line_thickness);
        mLineGap = ResourceHelper.getDimen(R.dimen.m_ring_tone_line_gap);
        mTextAreaHeight = ResourceHelper.getDimen(R.dimen.m_ring_tone_text_area_height);
        mTextGap = ResourceHelper.getDimen(R.dimen.m_ring_tone_text_gap);
        mTextHorizontalGap = ResourceHelper.getDimen(R.dimen.m_ring_tone_text_horizontal_gap);
        mSideMargin = ResourceHelper.getDimen(R.dimen.m_ring_tone_side_margin);
        mBottomMargin = ResourceHelper.getDimen(R.dimen.m_ring_tone_bottom_margin);
        // The bottom band is twice the bottom margin; the grid, waveform and fills stop
        // mBottomMargin + mBaseBottomMargin above the view bottom.
        mBaseBottomMargin = ResourceHelper.getDimen(R.dimen.m_ring_tone_bottom_margin) * 2; /* Base Bottom */

        // The section starts with its left edge at content x = mSideMargin, which is second 0
        // while mDx is 0.
        mPlaySectionDx = mSideMargin;

        mTimeBgPaint = new Paint();
        mTimeBgPaint.setAntiAlias(true);
        mTimeBgPaint.setColor(mBackgroundColor);
        mTimeBgPaint.setStyle(Paint.Style.FILL);

        int lineColor = ResourceHelper.getColor(R.color.v3_com01_10);
        mSecondLinePaint = new Paint();
        mSecondLinePaint.setAntiAlias(true);
        mSecondLinePaint.setColor(lineColor);
        mSecondLinePaint.setStyle(Paint.Style.STROKE);
        mSecondLinePaint.setStrokeWidth(mLineThickness);

        int tenSecondLineColor = ResourceHelper.getColor(R.color.v3_com06);
        mTenSecondLinePaint = new Paint();
        mTenSecondLinePaint.setAntiAlias(true);
        mTenSecondLinePaint.setColor(tenSecondLineColor);
        mTenSecondLinePaint.setStyle(Paint.Style.STROKE);
        mTenSecondLinePaint.setStrokeWidth(mLineThickness);

        int textColor = ResourceHelper.getColor(R.color.v3_com01_30);
        int textSize = ResourceHelper.getDimen(R.dimen.m_ring_tone_time_text_size);
        mTimePaint = new Paint();
        mTimePaint.setAntiAlias(true);
        mTimePaint.setColor(textColor);
        mTimePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mTimePaint.setTextSize(textSize);

        int fillPlayTimeColor = ResourceHelper.getColor(R.color.v3_color12);
        // Separate paints for the two section labels because drawPlayTime sets a different alpha
        // on each.
        mPlayTimeLeftPaint = new Paint();
        mPlayTimeLeftPaint.setAntiAlias(true);
        mPlayTimeLeftPaint.setColor(fillPlayTimeColor);
        mPlayTimeLeftPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPlayTimeLeftPaint.setTextSize(textSize);

        mPlayTimeRightPaint = new Paint();
        mPlayTimeRightPaint.setAntiAlias(true);
        mPlayTimeRightPaint.setColor(fillPlayTimeColor);
        mPlayTimeRightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPlayTimeRightPaint.setTextSize(textSize);

        int waveFormColor = ResourceHelper.getColor(R.color.v3_color15);
        mWavePaint = new Paint();
        mWavePaint.setAntiAlias(true);
        mWavePaint.setColor(waveFormColor);
        mWavePaint.setStyle(Paint.Style.STROKE);
        mWavePaint.setStrokeWidth(mLineThickness);

        mPlaySectionDrawable = ViewUtils.getDrawable(R.drawable.ringtone_bg);
        mPlayDrawable = ViewUtils.getDrawable(R.drawable.ringtone_bg_2);
        mDragBarDrawable = ViewUtils.getDrawable(R.drawable.ic_ring_handle);
        mPlaySectionLeftControlDrawable = ViewUtils.getDrawable(R.drawable.img_ring_bar);
        mPlaySectionRightControlDrawable = ViewUtils.getDrawable(R.drawable.img_ring_bar);
        mPlaySectionControlDimmedDrawable = ViewUtils.getDrawable(R.drawable.img_ring_bar_dim);
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        mSoundFile = soundFile;
        invalidate();
    }

    public void setRunningTime(int ms) {
        mRunningTimeMs = ms;
        // Integer division drops the partial second before scaling: 95500 ms with mLineGap 30 and
        // mSideMargin 20 gives 95 × 30 + 40 = 2890 px.
        mTotalDistance = Math.round(mRunningTimeMs / MILLI_SECOND * mLineGap) + mSideMargin * 2;

        invalidate();
    }

    public void setCurrentTime(int ms) {
        mCurrentTimeMs = ms;
        invalidate();
    }

    /**
     * A minimum above the maximum is lowered to the maximum. This setter does not invalidate, so
     * the new length shows on the next redraw.
     */
    public void setPlayDuration(int maxMs, int minMs) {
        mMaxPlayDurationMs = maxMs;
        mMinPlayDurationMs = minMs <= maxMs ? minMs : maxMs;
    }

    public void setOnWaveFormListener(WaveFormListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The drawing width is capped at the content width when the track is shorter than the
        // view, while the background still spans the full measured width.
        int width = getMeasuredWidth();
        if (mTotalDistance < width) {
            width = mTotalDistance;
        }

        int height = getMeasuredHeight();

        // draw time & bottom background
        drawTimeAndBottomBackground(canvas, getMeasuredWidth(), height);

        // With no running time only the background bands are drawn.
        if (mRunningTimeMs <= 0) {
            return;
        }

        // draw second line
        drawSecondLine(canvas, width, height);

        // draw wave form
        drawWaveForm(canvas, width, height);

        // draw time
        drawTime(canvas, width);

        // draw play section background
        drawPlaySection(canvas, width, height);

        // draw playing progress
        drawPlayingProgress(canvas, height);

        // Controls are drawn after the progress fill so they stay visible over it; drawPlaySection
        // and this call also store the bounds that getDragTarget hit-tests.
        drawSectionController(canvas, width, height);

        // draw play time
        drawPlayTime(canvas);

        // draw play bar
        drawPlayBar(canvas, height);

    }

    /**
     * Draws one vertical line per screen column, mapping the column's content x to seconds and
     * then to a frame of the sound file.
     */
    private void drawWaveForm(Canvas canvas, int width, int height) {
        if (mSoundFile == null) {
            return;
        }

        float frameRate = (float) mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame();
        int numFrames = mSoundFile.getNumFrames();
        int[] frameGains = mSoundFile.getFrameGains();

        // startX is the content x at the view's left edge; columns inside either gutter are
        // skipped.
        int startX = Math.round(-mDx);
        int endX = startX + width;
        final float maxPixel;
        final int baseHeight;
        // maxPixel and baseHeight hold the same value, the height of the band between the text
        // area and the bottom bands.
        maxPixel = height - mTextAreaHeight - mBaseBottomMargin - mBottomMargin;
        baseHeight = height - mTextAreaHeight - mBaseBottomMargin - mBottomMargin;
        for (int i = startX; i < endX; i++) {
            if (i > mSideMargin && i < (mTotalDistance - mSideMargin)) {

                // Example: 44100 Hz with 1024 samples per frame gives about 43.07 frames per
                // second; a column 45 px past the gutter with mLineGap 30 is 1.5 s, frame 64.
                float secs = (float) (i - mSideMargin) / (float) mLineGap;
                int index = (int) (secs * frameRate);
                int half = (int) (maxPixel / 2.0f);

                float normalHeight = getWaveNormalHeight(index, numFrames, frameGains, baseHeight);
                int halfWavePixel = (int) (baseHeight * normalHeight * 0.5f);

                // Each line is centered at half + mTextAreaHeight, the middle of the band.
                int leftPixel = half - halfWavePixel + mTextAreaHeight;
                int rightPixel = half + halfWavePixel + mTextAreaHeight;
                // A zero height still gets a 2 px stub so silent stretches stay visible.
                if (normalHeight <= 0) {
                    leftPixel--;
                    rightPixel++;
                }

                canvas.drawLine(i - startX, leftPixel, i - startX, rightPixel, mWavePaint);
            }
        }
    }

    /**
     * Scales the smoothed gain so a gain of maxHeight / 2 fills the band, then clamps to 0..1;
     * maxHeight 200 and gain 50 give 0.5, a 100 px line in drawWaveForm.
     */
    protected float getWaveNormalHeight(int index, int numFrames, int[] frameGains, int maxHeight) {
        float gain = getWaveGain(index, numFrames, frameGains);
        float normalHeight = gain / (maxHeight * 0.5f);

        if(normalHeight < 0.0f) {
            normalHeight = 0.0f;
        }
        if(normalHeight > 1.0f) {
            normalHeight = 1.0f;
        }

        return normalHeight;
    }

    /**
     * Returns 0 outside 0..numFrames - 1, otherwise an average with neighboring frames that
     * smooths the waveform.
     */
    protected float getWaveGain(int index, int numFrames, int[] frameGains) {
        if(index >= numFrames || index < 0) {
            return 0;
        }

        int endIndex = numFrames - 1;
        index = Math.min(index, endIndex);

        // A single frame has no neighbors and is returned unchanged.
        if(numFrames < 2) {
            return frameGains[index];
        } else {
            // first index
            if(index == 0) {
                // End frames are averaged with their one neighbor.
                return (frameGains[0] / 2.0f) + (frameGains[1] / 2.0f);
            }

            if(index == endIndex) {
                return (frameGains[endIndex - 1] / 2.0f) + (frameGains[endIndex] / 2.0f);
            }

            // Interior frames use a 3-point mean: gains 10, 40 and 70 around the index give 40.
            return (frameGains[index - 1]/ 3.0f) + (frameGains[index]/ 3.0f) + (frameGains[index + 1]/ 3.0f);
        }
    }

    private void drawTimeAndBottomBackground(Canvas canvas, int width, int height) {
        // A color of 0, the attribute default, turns all background drawing off.
        if (0 == mTimeBgPaint.getColor()) {
            return;
        }

        canvas.drawRect(0, 0, width, mTextAreaHeight, mTimeBgPaint); // time area
        canvas.drawRect(0, height - mBottomMargin - mBaseBottomMargin, width, height, mTimeBgPaint); // bottom area

        // The left gutter is visible while the scroll is within mSideMargin of the start, and its
        // visible width is mSideMargin + mDx.
        if (-mDx <= mSideMargin) { // left area background
            canvas.drawRect(0, mTextAreaHeight, mSideMargin + mDx, height, mTimeBgPaint);
        }

        // leftGap is how far the content's right end extends past the view's right edge; at or
        // below mSideMargin the right gutter is on screen and gets a strip mSideMargin - leftGap
        // wide.
        float leftGap = (mTotalDistance + mDx) - width;
        if (leftGap <= mSideMargin) { // right area background
            canvas.drawRect(width - (mSideMargin - leftGap), mTextAreaHeight, width, height, mTimeBgPaint);
        }

    }

    private void drawSecondLine(Canvas canvas, int width, int height) {
        // endSecond is the view width in seconds past the scroll: width 400, mDx 0 and mLineGap 30
        // give 13.
        int endSecond = (int) ((width - mDx) / mLineGap);
        float leftGap = (mTotalDistance + mDx) - width;
        // Once the content's right end is on screen, the gutters are taken out so no line is drawn
        // past the last second.
        if (leftGap <= mSideMargin) {
            endSecond = (int) ((width - mDx - (mSideMargin * 2 - leftGap)) / mLineGap);
        }

        // startSecond is the second at or just left of the view's left edge; the cast truncates
        // and the max keeps it at 0 while the left gutter shows.
        int startSecond = (int) ((-mDx - mSideMargin) / mLineGap);
        startSecond = Math.max(startSecond, 0);

        float startX = mSideMargin + mDx;

        for (int i = startSecond; i <= endSecond; ++i) {
            float nowX = startX + (mLineGap * i);
            float startY = mTextAreaHeight;

            if (0 == (i % TEN_SECOND)) {            // 10초 선
                canvas.drawLine(nowX, startY, nowX, height - mBottomMargin - mBaseBottomMargin, mTenSecondLinePaint);
            } else {                                //   1초 선
                canvas.drawLine(nowX, startY, nowX, height - mBottomMargin - mBaseBottomMargin, mSecondLinePaint);
            }
        }
    }

    private void drawTime(Canvas canvas, int width) {
        // Maximum section width in whole seconds × mLineGap, capped at the content width; it
        // locates the right control's x.
        int miliPlayDuration = mMaxPlayDurationMs / MILLI_SECOND * mLineGap;  // maximum play duration check
        if (miliPlayDuration > ((mTotalDistance - mSideMargin * 2))) {
            miliPlayDuration = mTotalDistance - mSideMargin * 2;
        }

        int leftControlDx = Math.round(mPlaySectionDx + mPlaySectionLeftControlDx);
        int rightControlDx = Math.round(mPlaySectionDx + mPlaySectionRightControlDx) + miliPlayDuration;
        int leftPaintAlpha = 0;
        int rightPaintAlpha = 0;

        // startLeftGap is how many content pixels past the left gutter are scrolled off screen;
        // its whole seconds give the left label.
        float startLeftGap = Math.max(-mDx - mSideMargin, 0);
        long startTime = (long) (startLeftGap / mLineGap) * MILLI_SECOND;
        // Visible timeline width subtracts both gutters when the whole track fits, otherwise one.
        // Example: mDx -320, mSideMargin 20, mLineGap 30 and width 400 on a longer track give 10 s
        // and 10 + 12.67, truncated to 22 s.
        float maxTimelineWidth = width - (mTotalDistance <= width ? mSideMargin * 2 : mSideMargin);

        long endTime = (long) (startLeftGap / mLineGap + (maxTimelineWidth / mLineGap)) * MILLI_SECOND;

        String book = MessageUtils.mmss(startTime);
        String endBook = MessageUtils.mmss(endTime);

        // The left label sits mTextHorizontalGap inside the visible start of the timeline and
        // never left of x = mTextHorizontalGap.
        int bookX = (int)(mTextHorizontalGap + Math.max(mSideMargin + mDx, 0));
        mTimePaint.setTextAlign(Paint.Align.LEFT);
        // Text is drawn at y = -bounds.top so its top touches y = 0.
        mTimePaint.getTextBounds(book, 0, book.length(), mBounds);
        int bookY = -mBounds.top;
        mBounds.offset(bookX, 0);
        // After the offset the bounds are widened by 2 + bookX on each side, so they start about 2
        // px left of the text and reach well past it; this is the zone where the left control
        // fades the label.
        mBounds.left -= (2 + bookX); mBounds.right += (2 + bookX);

        if (mBounds.contains(leftControlDx, 0)) {
            // With w the zone width, percent = (x - w/2) / (w/2): alpha is 0 up to x = w/2 and
            // full at x = w, so the label hides as the control nears it.
            float percent = (leftControlDx - mBounds.width() * 0.5f) / (mBounds.width() * 0.5f);
            int alpha = Math.max((int) (ALPHA_OPAQUE * percent), 0);
            leftPaintAlpha = alpha;
        } else {
            leftPaintAlpha = ALPHA_OPAQUE;
        }

        mTimePaint.setAlpha(leftPaintAlpha);
        canvas.drawText(book, bookX, bookY, mTimePaint);

        // Mirror of the left label: rightGap is the content width still off screen on the right,
        // so the label moves inward once the right gutter appears.
        float rightGap = mTotalDistance + mDx - width;
        int endBookX = (int)(mTextHorizontalGap + Math.max(mSideMargin - rightGap, 0));
        mTimePaint.setTextAlign(Paint.Align.RIGHT);
        mTimePaint.getTextBounds(endBook, 0, endBook.length(), mBounds);
        int endBookY = -mBounds.top;
        mBounds.offset(-endBookX + width - mBounds.width(), 0);
        mBounds.left -= (2 + endBookX); mBounds.right += (2 + endBookX);

        if (mBounds.contains(rightControlDx, 0)) {
            // Fades the other way: full alpha at the zone's left end, 0 from its middle rightward.
            float percent = (-rightControlDx + mBounds.left + mBounds.width() * 0.5f) / (mBounds.width() * 0.5f);
            int alpha = Math.max((int) (ALPHA_OPAQUE * percent), 0);
            rightPaintAlpha = alpha;
        } else {
            rightPaintAlpha = ALPHA_OPAQUE;
        }

        mTimePaint.setAlpha(rightPaintAlpha);
        canvas.drawText(endBook, width - endBookX, endBookY, mTimePaint);
    }

    private void drawPlaySection(Canvas canvas, int width, int height) {
        // Left edge is the section x plus the left offset; the right edge works out to section x +
        // maximum width + right offset.
        int leftMargin = Math.round(mPlaySectionDx + mPlaySectionLeftControlDx);
        int rightMargin = mMaxPlayDurationMs / MILLI_SECOND * mLineGap;  // maximum play duration check
        if (rightMargin > ((mTotalDistance - mSideMargin * 2))) {
            rightMargin = mTotalDistance - mSideMargin * 2;
        }

        rightMargin += -(int)mPlaySectionLeftControlDx + (int)mPlaySectionRightControlDx + leftMargin;
        // The section spans from y = 0 down to the top of the bottom bands.
        int bottomMargin = height - mBaseBottomMargin;

        int alpha = 0;
        // The section is drawn fainter, 40% instead of 70%, while it or a control is dragged or
        // playback is past 0.
        if((mDragTarget == DragTarget.PLAY_SECTION) || (mDragTarget == DragTarget.LEFT_CONTROL) || (mDragTarget == DragTarget.RIGHT_CONTROL) ||
                (mCurrentTimeMs > 0)) {
            alpha = ALPHA_40;
        } else {
            alpha = ALPHA_70;
        }

        mPlaySectionDrawable.setAlpha(alpha);
        // These bounds are the PLAY_SECTION hit area in getDragTarget and the width
        // handleActionMove uses to clamp the section.
        mPlaySectionDrawable.setBounds(leftMargin, 0, rightMargin, bottomMargin - mBottomMargin);
        mPlaySectionDrawable.draw(canvas);
    }

    private void drawSectionController(Canvas canvas, int width, int height) {
        // draw play section control bar
        int leftMargin = Math.round(mPlaySectionDx + mPlaySectionLeftControlDx);
        int rightMargin = mMaxPlayDurationMs / MILLI_SECOND * mLineGap;  // maximum play duration check
        if (rightMargin > ((mTotalDistance - mSideMargin * 2))) {
            rightMargin = mTotalDistance - mSideMargin * 2;
        }

        rightMargin += -(int)mPlaySectionLeftControlDx + (int)mPlaySectionRightControlDx + leftMargin;
        // Controls reach down to mBaseBottomMargin / 2 above the view bottom, below the section's
        // own bottom.
        int bottomMargin = height - mBaseBottomMargin / 2;

        // While the right edge is dragged the left control shows the dimmed outline, and the
        // normal left drawable keeps the bounds from the last draw that used it.
        if (mDragTarget == DragTarget.RIGHT_CONTROL) {
            // drawLeftControlDim
            int leftWidth = mPlaySectionLeftControlDrawable.getIntrinsicWidth();
            int left = leftMargin - leftWidth / 2, right = leftMargin + leftWidth / 2;
            mPlaySectionControlDimmedDrawable.setBounds(left, 0, right, bottomMargin);
            mPlaySectionControlDimmedDrawable.draw(canvas);

        } else {
            // Dragging the whole section dims both controls; the width always comes from the
            // normal drawable so the dimmed one takes the same place.
            Drawable leftControlDrawable = (mDragTarget == DragTarget.PLAY_SECTION) ? mPlaySectionControlDimmedDrawable : mPlaySectionLeftControlDrawable;
            int leftWidth = mPlaySectionLeftControlDrawable.getIntrinsicWidth();
            int left = leftMargin - leftWidth / 2, right = leftMargin + leftWidth / 2;
            leftControlDrawable.setBounds(left, 0, right, bottomMargin);
            leftControlDrawable.draw(canvas);
        }

        // Same dimming rule mirrored for the right control, centered on the section's right edge.
        if (mDragTarget == DragTarget.LEFT_CONTROL) {
            // drawRightControlDim
            int rightWidth = mPlaySectionRightControlDrawable.getIntrinsicWidth();
            int left = rightMargin - rightWidth / 2, right = rightMargin + rightWidth / 2;
            mPlaySectionControlDimmedDrawable.setBounds(left, 0, right, bottomMargin);
            mPlaySectionControlDimmedDrawable.draw(canvas);

        } else {
            Drawable rightControlDrawable = (mDragTarget == DragTarget.PLAY_SECTION) ? mPlaySectionControlDimmedDrawable : mPlaySectionRightControlDrawable;
            int rightWidth = mPlaySectionRightControlDrawable.getIntrinsicWidth();
            int left = rightMargin - rightWidth / 2, right = rightMargin + rightWidth / 2;
            rightControlDrawable.setBounds(left, 0, right, bottomMargin);
            rightControlDrawable.draw(canvas);
        }
    }

    private void drawPlayingProgress(Canvas canvas, int height) {
        if (mCurrentTimeMs <= 0) {
            return;
        }

        // Current section width in pixels, capped at the content width.
        int miliDuration = mMaxPlayDurationMs / MILLI_SECOND * mLineGap;
        miliDuration += -((int) mPlaySectionLeftControlDx) + (int) mPlaySectionRightControlDx;
        if (miliDuration > ((mTotalDistance - mSideMargin * 2))) {
            miliDuration = mTotalDistance - mSideMargin * 2;
        }

        int left = Math.round(mPlaySectionDx + mPlaySectionLeftControlDx);
        int top = mTextAreaHeight;

        // Screen x of the playhead: 12500 ms with mLineGap 30, mDx -300 and mSideMargin 20 gives
        // 375 - 300 + 20 = 95.
        int right = Math.round((mCurrentTimeMs / 1000.f) * mLineGap + mDx + mSideMargin);
        int rightMax = left + miliDuration;
        // The fill stops at the section's right edge.
        right = right <= rightMax ? right : rightMax;

        int bottom = height - mBottomMargin - mBaseBottomMargin;
        int controlLeft = Math.round(mPlaySectionDx + mPlaySectionLeftControlDx);
        // controlRight is the right edge of a full-length section; the fill is skipped when it
        // would pass that or start before the left edge.
        int controlRight = mMaxPlayDurationMs / MILLI_SECOND * mLineGap + controlLeft;

        if ((left <= right) && (right <= controlRight)) {    // Play 영역의 폭이 음수인 경우는 그리지 않는다
            mPlayDrawable.setBounds(left, top, right, bottom);
            mPlayDrawable.draw(canvas);
        }
    }

    private void drawPlayTime(Canvas canvas) {
        // Whole seconds of the maximum length, capped at the track's whole seconds.
        int time = mMaxPlayDurationMs / MILLI_SECOND;
        if (time > mRunningTimeMs / MILLI_SECOND) {
            time = mRunningTimeMs / MILLI_SECOND;
        }

        int textAlphaLeft = Math.round(mPlaySectionDx + mPlaySectionLeftControlDx);
        // x of the section's right edge from that length in pixels plus the right offset.
        int textAlphaRight = Math.round(mPlaySectionDx) + mLineGap * time + (int) mPlaySectionRightControlDx;

        // Each edge's content x over mLineGap, rounded to whole seconds. Example: section x 80,
        // left offset 10, mSideMargin 20, mDx -300 and mLineGap 30 give round(370 / 30) = 12 s; a
        // right offset of -15 and a 30 s length give round(345 / 30) + 30 = 42 s.
        long left = Math.round((mPlaySectionDx - mSideMargin - mDx + mPlaySectionLeftControlDx) / mLineGap) * MILLI_SECOND;
        long right = (long) (Math.round((mPlaySectionDx - mSideMargin - mDx + mPlaySectionRightControlDx) / mLineGap) * MILLI_SECOND)
                + (time * MILLI_SECOND);

        String leftTime = MessageUtils.mmss(left);
        String rightTime = MessageUtils.mmss(right);

        // draw left time text
        mPlayTimeLeftPaint.setTextAlign(Paint.Align.LEFT);
        mPlayTimeLeftPaint.getTextBounds(leftTime, 0, leftTime.length(), mBounds);
        // The left label's width is saved because mBounds is reused for the right label next.
        int leftBookWidth = mBounds.width();  // backup book width

        // Labels sit mTextGap inside the section edges, left-aligned at the left and right-aligned
        // at the right.
        int leftBookX = textAlphaLeft + mTextGap;
        int leftBookY = -mBounds.top;

        // draw right time text
        mPlayTimeRightPaint.setTextAlign(Paint.Align.RIGHT);
        mPlayTimeRightPaint.getTextBounds(rightTime, 0, rightTime.length(), mBounds);

        int rightBookX = textAlphaRight - mTextGap;
        int rightBookY = -mBounds.top;
        // Moves the right label's bounds to where it is drawn so its left edge can be compared
        // with the left label's right edge.
        mBounds.offset(rightBookX - mBounds.width(), rightBookY);

        // The label of the control that is not being dragged is dimmed to 20%.
        int leftPaintAplha = (mDragTarget == DragTarget.RIGHT_CONTROL) ? ALPHA_20 : ALPHA_OPAQUE;
        int rightPaintAlpha = (mDragTarget == DragTarget.LEFT_CONTROL) ? ALPHA_20 : ALPHA_OPAQUE;

        // On overlap, percent = (w/2 - overlap) / (w/2) for right-label width w: no overlap keeps
        // full alpha and an overlap of half that width or more gives 0. The dragged side's label
        // is scaled from opaque, the other from 20%.
        if (mBounds.left < leftBookX + leftBookWidth) {
            float percent = (-(leftBookX + leftBookWidth - mBounds.left) + mBounds.width() * 0.5f) / (mBounds.width() * 0.5f);

            if (mDragTarget == DragTarget.LEFT_CONTROL) {
                leftPaintAplha = Math.max((int) (ALPHA_OPAQUE * percent), 0);
                rightPaintAlpha = Math.max((int) (ALPHA_20 * percent), 0);
            } else if (mDragTarget == DragTarget.RIGHT_CONTROL) {
                leftPaintAplha = Math.max((int) (ALPHA_20 * percent), 0);
                rightPaintAlpha = Math.max((int) (ALPHA_OPAQUE * percent), 0);
            } else {
                int alpha = Math.max((int) (ALPHA_OPAQUE * percent), 0);
                leftPaintAplha = alpha;
                rightPaintAlpha = alpha;
            }

        }

        mPlayTimeLeftPaint.setAlpha(leftPaintAplha);
        canvas.drawText(leftTime, leftBookX, leftBookY, mPlayTimeLeftPaint);

        mPlayTimeRightPaint.setAlpha(rightPaintAlpha);
        canvas.drawText(rightTime, rightBookX, rightBookY, mPlayTimeRightPaint);
    }

    private void drawPlayBar(Canvas canvas, int height) {
        int left = Math.round(mPlaySectionDx + mPlaySectionLeftControlDx);
        int top = mTextAreaHeight;
        int right = mMaxPlayDurationMs / MILLI_SECOND * mLineGap;  // maximum play duration check
        if (right > ((mTotalDistance - mSideMargin * 2))) {
            right = mTotalDistance - mSideMargin * 2;
        }

        right += -(int)mPlaySectionLeftControlDx + (int)mPlaySectionRightControlDx + left;
        int bottom = height - mBaseBottomMargin - mBottomMargin;

        int barWidth = mDragBarDrawable.getIntrinsicWidth();
        int barHeight = mDragBarDrawable.getIntrinsicHeight();
        // The handle is centered in the section both ways, between the text band and the bottom
        // bands.
        int barLeft = left + (right - left) / 2;
        int barTop = top + (bottom - top) / 2;
        barLeft = barLeft - barWidth / 2;
        barTop = barTop - barHeight / 2;

        mDragBarDrawable.setBounds(barLeft, barTop, barLeft + barWidth, barTop + barHeight);

        int alpha = ALPHA_OPAQUE;

        // Faintest at 20% while an edge is dragged, 40% while the section moves or playback is
        // past 0.
        if (mDragTarget == DragTarget.LEFT_CONTROL || mDragTarget == DragTarget.RIGHT_CONTROL) {
            alpha = ALPHA_20;
        } else if ((mDragTarget == DragTarget.PLAY_SECTION) ||
                (mCurrentTimeMs > 0)) {
            alpha = ALPHA_40;
        } else {
            alpha = ALPHA_OPAQUE;
        }

        mDragBarDrawable.setAlpha(alpha);
        mDragBarDrawable.draw(canvas);
    }

    private DragTarget getDragTarget(int x, int y) {
        // Hit-tests against drawable bounds stored by the last onDraw. Later checks overwrite
        // earlier ones, so the right control wins where it overlaps the left and both win over the
        // section body.
        final int PLAYED_CONTROL_DY = mBaseBottomMargin;

        if (mTextAreaHeight >= y) {
            // text area
            return DragTarget.NONE;
        }

        DragTarget target = DragTarget.TIME_LINE;
        if (mPlaySectionDrawable.getBounds().contains(x, y)) {
            target = DragTarget.PLAY_SECTION;
        }

        Rect leftBounds = mPlaySectionLeftControlDrawable.getBounds();
        leftBounds.inset(-mLineGap, 0); // 터치 영역을 좌, 우 방향으로 넓힌다.
        // The control hit area also reaches mBaseBottomMargin below the drawable.
        leftBounds.bottom += PLAYED_CONTROL_DY;
        if (leftBounds.contains(x, y)) {
            target = DragTarget.LEFT_CONTROL;
        }

        Rect rightBounds = mPlaySectionRightControlDrawable.getBounds();
        rightBounds.inset(-mLineGap, 0); // 터치 영역을 좌, 우 방향으로 넓힌다.
        rightBounds.bottom += PLAYED_CONTROL_DY;
        if (rightBounds.contains(x, y)) {
            target = DragTarget.RIGHT_CONTROL;
        }

        if (target == DragTarget.LEFT_CONTROL || target == DragTarget.RIGHT_CONTROL) { // 재생 구간이 짧으면 바디 터치로 판단
            Rect sectionBounds = mPlaySectionDrawable.getBounds();
            // Example: a 5000 ms minimum and mLineGap 30 make a section 300 px wide or narrower
            // treat a touch inside its body as PLAY_SECTION, leaving the controls only their
            // widened parts outside it.
            int minPlayDurationMs = Math.min(mRunningTimeMs, mMinPlayDurationMs);
            if (sectionBounds.width() <= (minPlayDurationMs / MILLI_SECOND * 2) * mLineGap) { // 최소 재생 간격 2배로 처리
                if (mPlaySectionDrawable.getBounds().contains(x, y)) {
                    target = DragTarget.PLAY_SECTION;
                }
            }
        }

        return target;
    }

    /**
     * Redraws at once so the new target's dimming shows; only the section and controls announce a
     * start here, while timeline drags announce it after passing the slop.
     */
    private void handleActionDown(MotionEvent event) {
        float x = event.getX();

        mDragTarget = getDragTarget((int) x, (int) event.getY());
        invalidate();
        mLastX = x;

        if (mListener != null && mDragTarget != DragTarget.NONE && mDragTarget != DragTarget.TIME_LINE) {
            mListener.onPositionChangeStarted();
        }
    }

    private void handleActionMove(MotionEvent event) {
        final float x = event.getX();
        float drag = x - mLastX;
        // Small movements before a drag begins are ignored, so a tap stays a tap.
        if (!mBeginDrag && Math.abs(drag) < mTouchSlop) {
            return;
        }

        if (!mBeginDrag) {
            mBeginDrag = true;
            // The slop is taken out of the first delta so the grabbed item does not jump: with
            // slop 16, a 20 px move applies 4 px.
            if (drag < 0) {
                drag += mTouchSlop;
            } else {
                drag -= mTouchSlop;
            }

            // This notice also covers TIME_LINE; for the section and controls it follows the one
            // sent on touch down.
            if (mListener != null && mDragTarget != DragTarget.NONE) {
                mListener.onPositionChangeStarted();
            }
        }
        // Section drag holds the left edge at mSideMargin and the right edge at the visible end of
        // the timeline, and reaching either starts auto-scroll that reveals more of the track on
        // that side.
        if (mDragTarget == DragTarget.PLAY_SECTION) {
            mPlaySectionDx += drag;

            if ((mPlaySectionDx + mPlaySectionLeftControlDx) < mSideMargin) {
                mPlaySectionDx = mSideMargin - mPlaySectionLeftControlDx;
                mAutoMoveBeginDx = mPlaySectionDx;
                runAutoMove(AUTO_MOVE_DISTANCE);

            } else if (mPlaySectionDx - mAutoMoveBeginDx > mTouchSlop) {
                stopAutoMove();
            }

            int viewWidth = getMeasuredWidth();
            // sectionWidth is the right limit: the visible end of the content minus the right
            // gutter.
            int sectionWidth = (mTotalDistance < viewWidth ? mTotalDistance : viewWidth) - mSideMargin;
            // durationWidth comes from the bounds set by the last drawPlaySection.
            int durationWidth = mPlaySectionDrawable.getBounds().width();

            if ((mPlaySectionDx + durationWidth + mPlaySectionLeftControlDx) > sectionWidth) {
                mPlaySectionDx = sectionWidth - durationWidth - mPlaySectionLeftControlDx;
                mAutoMoveBeginDx = mPlaySectionDx;
                runAutoMove(-AUTO_MOVE_DISTANCE);

            } else if (mAutoMoveBeginDx - mPlaySectionDx > mTouchSlop) {
                stopAutoMove();
            }
        } else if (mDragTarget == DragTarget.LEFT_CONTROL) {
            mPlaySectionLeftControlDx += drag;

            int miliDuration = mMaxPlayDurationMs / MILLI_SECOND * mLineGap;  // maximum play duration check
            if (miliDuration > ((mTotalDistance - mSideMargin * 2))) {
                miliDuration = mTotalDistance - mSideMargin * 2;
            }

            int minDuration = Math.min(mRunningTimeMs, mMinPlayDurationMs);
            float right = miliDuration + mPlaySectionRightControlDx;
            float left = mPlaySectionLeftControlDx;
            // Only the first matching rule applies: keep at least the minimum length in whole
            // seconds × mLineGap, keep no more than the maximum, keep the left edge out of the
            // gutter. Example: 900 px maximum, 5000 ms minimum at 30 px, right offset 0 and left
            // offset dragged to 800 give width 100 < 150, so the left offset becomes 750.
            if ((right - left) < mLineGap * (minDuration / MILLI_SECOND)) {
                mPlaySectionLeftControlDx = miliDuration + mPlaySectionRightControlDx - mLineGap * (minDuration / MILLI_SECOND);
            } else if ((miliDuration + mPlaySectionRightControlDx - mPlaySectionLeftControlDx) > miliDuration) {
                mPlaySectionLeftControlDx = mPlaySectionRightControlDx;
            } else if ((mPlaySectionDx + mPlaySectionLeftControlDx) < mSideMargin) {
                mPlaySectionLeftControlDx = mSideMargin - mPlaySectionDx;
            }
        } else if (mDragTarget == DragTarget.RIGHT_CONTROL) {
            mPlaySectionRightControlDx += drag;

            int viewWidth = getMeasuredWidth();
            int sectionWidth = (mTotalDistance < viewWidth ? mTotalDistance : viewWidth) - mSideMargin;

            int miliDuration = mMaxPlayDurationMs / MILLI_SECOND * mLineGap;  // maximum play duration check
            if (miliDuration > ((mTotalDistance - mSideMargin * 2))) {
                miliDuration = mTotalDistance - mSideMargin * 2;
            }
            int minDuration = Math.min(mRunningTimeMs, mMinPlayDurationMs);
            float right = miliDuration + mPlaySectionRightControlDx;
            float left = mPlaySectionLeftControlDx;
            // Same three rules for the right edge, the last one holding it at sectionWidth instead
            // of the left gutter.
            if ((right - left) < mLineGap * (minDuration / MILLI_SECOND)) {
                mPlaySectionRightControlDx = mPlaySectionLeftControlDx - miliDuration + mLineGap * (minDuration / MILLI_SECOND);
            } else if ((miliDuration + mPlaySectionRightControlDx - mPlaySectionLeftControlDx) > miliDuration) {
                mPlaySectionRightControlDx = mPlaySectionLeftControlDx;
            } else if ((mPlaySectionDx + mPlaySectionRightControlDx + miliDuration) > sectionWidth) {
                mPlaySectionRightControlDx = sectionWidth - mPlaySectionDx - miliDuration;
            }
        } else if (mDragTarget == DragTarget.TIME_LINE) {
            // Timeline drag scrolls the content, and setDx clamps the result.
            setDx(drag);
        }

        // mLastX updates only once dragging, so before the slop is passed the delta keeps
        // measuring from the touch-down point.
        mLastX = x;

        invalidate();
    }

    private void handleActionUp() {
        // Auto-scroll stops on every release.
        stopAutoMove();

        // Without a drag this was a tap, and only the section or a control confirms.
        if (!mBeginDrag) {
            if (mListener != null && mDragTarget != DragTarget.NONE && mDragTarget != DragTarget.TIME_LINE) {
                mListener.onPositionConfirmed();
            }
        } else {
            mBeginDrag = false;

            if (mListener != null && mDragTarget != DragTarget.NONE) {
                int time = mMaxPlayDurationMs / MILLI_SECOND;
                if (time > mRunningTimeMs / MILLI_SECOND) {
                    time = mRunningTimeMs / MILLI_SECOND;
                }

                // Same edge math as drawPlayTime, but the casts truncate instead of rounding: with
                // those numbers the start is 370 / 30 × 1000 = 12333 ms and the end 11500 + 30000
                // = 41500 ms.
                int startPosition = (int) ((mPlaySectionDx - mSideMargin - mDx + mPlaySectionLeftControlDx) / mLineGap * MILLI_SECOND);
                int endPosition = (int) ((mPlaySectionDx - mSideMargin - mDx + mPlaySectionRightControlDx) / mLineGap * MILLI_SECOND) + (time * MILLI_SECOND);

                // A timeline drag also reports, since only NONE is excluded.
                mListener.onPositionChanged(mRunningTimeMs, startPosition, endPosition);
            }
        }

        // Resetting the target makes the next draw restore the normal alphas.
        mDragTarget = DragTarget.NONE;
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every event is consumed. ACTION_CANCEL clears the drag state and stops the auto-scroll
        // without notifying the listener.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleActionDown(event);
                break;
            case MotionEvent.ACTION_UP:
                handleActionUp();
                break;
            case MotionEvent.ACTION_MOVE:
                handleActionMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Clearing mBeginDrag makes the next gesture start its slop check afresh.
                mBeginDrag = false;
                initUI();
                break;
        }

        return true;
    }

    /**
     * Adds the drag and clamps: never above 0, never below viewWidth - mTotalDistance, and exactly
     * 0 when the track is narrower than the view. A 400 px view with 2890 px content allows -2490
     * to 0.
     */
    private void setDx(float drag) {
        mDx += drag;
        if (mDx > 0) {
            mDx = 0;
        }

        int viewWidth = getMeasuredWidth();
        if (mTotalDistance < viewWidth) {
            mDx = 0;
        } else {
            float min = getMeasuredWidth() - mTotalDistance;
            if (-mDx > -min) {
                mDx = min;
            }
        }
    }

    /**
     * Repeated calls only update the step; the flag keeps a single pending post so ticks never
     * stack.
     */
    private void runAutoMove(float distance) {
        mAutoMoveRunnable.setMoveX(distance);
        if (!mIsAutoMoveRunning) {
            mIsAutoMoveRunning = true;
            mHandler.postDelayed(mAutoMoveRunnable, AUTO_MOVE_DURATION);
        }
    }

    /**
     * Removing the callbacks drops a pending tick, and the cleared flag keeps a running tick from
     * reposting.
     */
    private void stopAutoMove() {
        mIsAutoMoveRunning = false;
        mHandler.removeCallbacks(mAutoMoveRunnable);
    }

    /**
     * Public reset of the touch state; scroll, section position and edge offsets are left as they
     * are.
     */
    public void initUI() {
        mDragTarget = DragTarget.NONE;

        stopAutoMove();

        invalidate();
    }

    /**
     * Scrolls by mMoveX every AUTO_MOVE_DURATION ms while mIsAutoMoveRunning stays true. The
     * section keeps its screen x, so each tick shifts the seconds it covers; setDx clamping halts
     * the scroll at either end, but ticks continue until stopAutoMove.
     */
    class AutoMoveRunnable implements Runnable {
        private float mMoveX = 0;

        private AutoMoveRunnable() {
        }

        @Override
        public void run() {
            setDx(mMoveX);

            invalidate();

            if (mIsAutoMoveRunning) {
                mHandler.postDelayed(this, AUTO_MOVE_DURATION);
            }
        }

        /**
         * The sign sets direction: a positive step raises mDx toward 0 and shows earlier seconds.
         */
        public void setMoveX(float x) {
            this.mMoveX = x;
        }
    }
}
