/*
 * A thin view laid over a RecyclerView's right edge that draws a rounded thumb at a height
 * proportional to the list's scroll offset and lets the user drag it to jump through the list.
 * Scroll callbacks from the attached list move the thumb and drive showing and delayed hiding. A
 * touch on the thumb sets userHandling, which stops those callbacks from moving it, maps the
 * finger's height to an adapter position and scrolls there. While dragging, an optional bubble
 * shows the adapter's index text. Touches do nothing until attachRecyclerView has been called.
 */
package com.linecorp.linemusic.android.app.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.linecorp.linemusic.android.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The fast scroll thumb of a {@link FastScrollRecyclerView}: a strip on the right edge whose thumb
 * follows the list's scroll position. Dragging the thumb scrolls the list to the same proportion
 * and, when the bubble is on, shows the index of the item there (from the adapter's
 * {@link SectionIndexer}).
 */
public class FastScroller extends View {

    /**
     * Gives the index text (e.g. an initial) of the item at a position.
     */
    public interface SectionIndexer {
        /**
         * Called from onDraw with a position in 0..itemCount-1; a null or empty result draws no
         * bubble.
         */
        String getIndex(int position);
    }

    /**
     * Milliseconds the thumb stays visible after the list goes idle when the scrollbar hides
     * itself.
     */
    private static final int HIDE_DELAY = 1000;

    /**
     * Kept free of nulls and duplicates; it is iterated over a copy, so a listener may remove
     * itself while being notified.
     */
    private final List<FastScrollStateChangeListener> stateChangeListeners = new ArrayList<>();
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bubbleTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle that onDraw fills first for the thumb and then for the bubble.
     */
    private final RectF rect = new RectF();
    private final int thumbWidth;
    private final int thumbHeight;
    private final int bubbleSize;

    private RecyclerView recyclerView;
    private RecyclerView.OnScrollListener handlerScrollListener;
    private boolean bubbleEnabled;
    private boolean hideScrollbar;
    /**
     * True from a down on the thumb until up or cancel; while set, list scroll callbacks leave
     * thumbTop alone and going idle does not start the hide timer.
     */
    private boolean userHandling;
    private int offsetY;
    /**
     * Y of the thumb's top edge, kept within offsetY..offsetY + track height.
     */
    private float thumbTop;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // During a drag the finger sets thumbTop; recomputing it from the scroll offset, which
            // moves in whole items, would make the thumb jump under the finger.
            if (!userHandling) {
                thumbTop = computeThumbTop();
                invalidate();
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            scrollStateChange(newState);
        }
    };

    public FastScroller(Context context) {
        super(context);
        thumbWidth = DisplayUtils.computeDp2Px(6);
        thumbHeight = DisplayUtils.computeDp2Px(48);
        bubbleSize = DisplayUtils.computeDp2Px(56);
        thumbPaint.setColor(Color.GRAY);
        bubblePaint.setColor(Color.DKGRAY);
        bubbleTextPaint.setColor(Color.WHITE);
        bubbleTextPaint.setTextAlign(Paint.Align.CENTER);
        bubbleTextPaint.setTextSize(DisplayUtils.spToPx(24));
        // Wide enough for the bubble plus a strip twice the thumb width, full height, pinned to
        // the top right of the parent.
        setLayoutParams(new FrameLayout.LayoutParams(bubbleSize + thumbWidth * 2,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP));
    }

    void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setBubbleEnabled(boolean bubbleEnabled) {
        this.bubbleEnabled = bubbleEnabled;
        invalidate();
    }

    /**
     * With hideScrollbar set, the thumb shows only while the list moves.
     */
    public void setHideScrollbar(boolean hideScrollbar) {
        this.hideScrollbar = hideScrollbar;
        // A self-hiding scrollbar starts hidden and is shown again by scrollStateChange when the
        // list moves.
        setVisibility(hideScrollbar ? INVISIBLE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Disabling always hides the view; enabling shows it unless it hides itself, in which case
        // scrolling shows it.
        setVisibility(enabled && !hideScrollbar ? VISIBLE : INVISIBLE);
    }

    public void addOnFastScrollStateChangeListener(FastScrollStateChangeListener listener) {
        if (listener != null && !stateChangeListeners.contains(listener)) {
            stateChangeListeners.add(listener);
        }
    }

    public void removeOnFastScrollStateChangeListener(FastScrollStateChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    /**
     * Told of the list's scrolling caused by dragging the thumb, with the list's offset change.
     */
    public void setOnScrollChangeListenerByHandler(RecyclerView.OnScrollListener listener) {
        // A single slot: a new listener replaces the old one, and null clears it.
        handlerScrollListener = listener;
    }

    /**
     * The top of the strip, below the layers over the list.
     */
    public void setOffSetY(int offsetY) {
        this.offsetY = offsetY;
        // The track has moved, so the thumb is placed again from the list's current offset.
        thumbTop = computeThumbTop();
        invalidate();
    }

    public boolean isUserHandling() {
        return userHandling;
    }

    /**
     * Shows the thumb while the list is dragged or flung, and hides it a moment after the list
     * stops when the scrollbar hides itself.
     */
    public void scrollStateChange(int state) {
        if (!isEnabled()) {
            return;
        }
        // Any pending hide is cancelled first, so a new scroll keeps the thumb up and each idle
        // state starts a fresh full delay.
        removeCallbacks(hideRunnable);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Going idle during a drag does not hide the thumb; ACTION_UP clears userHandling and
            // then calls this again with the idle state.
            if (hideScrollbar && !userHandling) {
                postDelayed(hideRunnable, HIDE_DELAY);
            }
        } else {
            setVisibility(VISIBLE);
        }
    }

    private int getTrackHeight() {
        // Distance the thumb's top can travel: a 1000px view with offsetY 100 and a 144px thumb
        // gives 756. It is 0 when the view is too short.
        return Math.max(0, getHeight() - offsetY - thumbHeight);
    }

    private float computeThumbTop() {
        if (recyclerView == null) {
            return offsetY;
        }
        // Scrollable distance; when the content fits it is 0 or less, the proportion is 0 and the
        // thumb rests at offsetY. Example: range 3000, extent 1000 gives 2000; offset 500 gives
        // 0.25, so thumbTop = 100 + 0.25 * 756 = 289.
        final int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        final float proportion = range <= 0 ? 0 : recyclerView.computeVerticalScrollOffset() / (float) range;
        return offsetY + proportion * getTrackHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || recyclerView == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A down counts only inside the right-hand strip twice the thumb width and within
                // the thumb's vertical span. Returning false lets it fall through to the views
                // below, and the rest of that gesture does not come here.
                if (event.getX() < getWidth() - thumbWidth * 2
                        || event.getY() < thumbTop || event.getY() > thumbTop + thumbHeight) {
                    return false;
                }
                userHandling = true;
                // Stops the parent from taking over the vertical drag as its own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                removeCallbacks(hideRunnable);
                for (FastScrollStateChangeListener listener : new ArrayList<>(stateChangeListeners)) {
                    listener.onFastScrollStart();
                }
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // Keeps the thumb centred under the finger.
                moveThumbTo(event.getY() - thumbHeight / 2f);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                userHandling = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                for (FastScrollStateChangeListener listener : new ArrayList<>(stateChangeListeners)) {
                    listener.onFastScrollStop();
                }
                // Runs the idle path so a self-hiding scrollbar starts its hide timer once the
                // drag has ended.
                scrollStateChange(RecyclerView.SCROLL_STATE_IDLE);
                invalidate();
                return true;
            }
        }
        return false;
    }

    private void moveThumbTo(float top) {
        final int trackHeight = getTrackHeight();
        // Clamped to the track, so dragging past either end pins the thumb there.
        thumbTop = Math.max(offsetY, Math.min(top, offsetY + trackHeight));
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        final int count = adapter == null ? 0 : adapter.getItemCount();
        if (count > 0) {
            final float proportion = trackHeight <= 0 ? 0 : (thumbTop - offsetY) / trackHeight;
            // The proportion is applied to the item count and truncated; capping at count - 1 maps
            // the track's bottom to the last item. With 50 items, 1.0 gives 50, capped to 49; 0.5
            // gives 25.
            final int position = Math.min(count - 1, (int) (proportion * count));
            // Read before the jump so the posted runnable can report how far the offset moved.
            final int oldOffset = recyclerView.computeVerticalScrollOffset();
            recyclerView.scrollToPosition(position);
            if (handlerScrollListener != null) {
                final RecyclerView rv = recyclerView;
                // Posted because scrollToPosition takes effect at the next layout; an offset read
                // now would not have changed yet. The listener is checked again because it may
                // have been cleared before the runnable runs.
                rv.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handlerScrollListener != null) {
                            handlerScrollListener.onScrolled(rv, 0, rv.computeVerticalScrollOffset() - oldOffset);
                        }
                    }
                });
            }
        }
        invalidate();
    }

    private String getCurrentIndex() {
        final RecyclerView.Adapter adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (!(adapter instanceof SectionIndexer) || adapter.getItemCount() == 0) {
            return null;
        }
        // Same mapping as moveThumbTo, so the bubble names the item the list was scrolled to.
        final float proportion = getTrackHeight() <= 0 ? 0 : (thumbTop - offsetY) / getTrackHeight();
        final int position = Math.min(adapter.getItemCount() - 1, (int) (proportion * adapter.getItemCount()));
        return ((SectionIndexer) adapter).getIndex(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb spans from 1.5 to 0.5 thumb widths in from the right edge, inside the touch
        // strip.
        final float right = getWidth() - thumbWidth / 2f;
        rect.set(right - thumbWidth, thumbTop, right, thumbTop + thumbHeight);
        canvas.drawRoundRect(rect, thumbWidth / 2f, thumbWidth / 2f, thumbPaint);

        if (userHandling && bubbleEnabled) {
            final String index = getCurrentIndex();
            if (!TextUtils.isEmpty(index)) {
                // The bubble's bottom sits at the thumb's middle, moved down if needed so its top
                // never rises above offsetY; it is drawn at the view's left, x 0..bubbleSize.
                final float bubbleTop = Math.max(offsetY, thumbTop + thumbHeight / 2f - bubbleSize);
                rect.set(0, bubbleTop, bubbleSize, bubbleTop + bubbleSize);
                canvas.drawOval(rect, bubblePaint);
                final Paint.FontMetrics metrics = bubbleTextPaint.getFontMetrics();
                // The ascent is negative, so subtracting half of ascent + descent moves the
                // baseline down and centres the glyphs vertically on the circle.
                canvas.drawText(index, rect.centerX(), rect.centerY() - (metrics.ascent + metrics.descent) / 2, bubbleTextPaint);
            }
        }
    }
}
