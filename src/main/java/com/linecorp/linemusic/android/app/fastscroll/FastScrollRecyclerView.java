package com.linecorp.linemusic.android.app.fastscroll;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.linecorp.linemusic.android.app.view.RecyclerViewEx;

/**
 * A list with a fast scroll thumb. The thumb is a {@link FastScroller} view that this list puts
 * into its parent when it is attached, over its right edge.
 */
public class FastScrollRecyclerView extends RecyclerViewEx {

    private FastScroller fastScroller;

    public FastScrollRecyclerView(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public FastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FastScrollRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        // Every constructor creates the thumb, so fastScroller is never null.
        fastScroller = new FastScroller(context);
        fastScroller.attachRecyclerView(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewParent parent = getParent();
        // The thumb is added only when it has no parent, so a re-attach doesn't add it a second
        // time; addView refuses a child that already has a parent.
        if (parent instanceof ViewGroup && fastScroller.getParent() == null) {
            ((ViewGroup) parent).addView(fastScroller);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // The thumb stays in its parent until the posted removal runs.
        final ViewParent parent = fastScroller.getParent();
        if (parent instanceof ViewGroup) {
            // after the parent's walk over its children to detach them, which a removal now would cut short
            ((ViewGroup) parent).post(() -> {
                // the list may be back in the same parent by now, with the thumb still in place
                if (getParent() != parent) {
                    ((ViewGroup) parent).removeView(fastScroller);
                }
            });
        }
        super.onDetachedFromWindow();
    }

    public FastScroller getFastScroller() {
        return fastScroller;
    }

    /**
     * This is the thumb's own enabled state, which also decides its visibility.
     */
    public boolean isFastScrollEnabled() {
        return fastScroller.isEnabled();
    }

    public void setFastScrollEnabled(boolean enabled) {
        fastScroller.setEnabled(enabled);
    }

    public void setBubbleEnabled(boolean enabled) {
        fastScroller.setBubbleEnabled(enabled);
    }

    public void setHideScrollbar(boolean hideScrollbar) {
        fastScroller.setHideScrollbar(hideScrollbar);
    }

    public void addOnFastScrollStateChangeListener(FastScrollStateChangeListener listener) {
        fastScroller.addOnFastScrollStateChangeListener(listener);
    }

    public void removeOnFastScrollStateChangeListener(FastScrollStateChangeListener listener) {
        fastScroller.removeOnFastScrollStateChangeListener(listener);
    }
}
