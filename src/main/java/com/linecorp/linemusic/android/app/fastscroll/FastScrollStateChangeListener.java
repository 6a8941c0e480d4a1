package com.linecorp.linemusic.android.app.fastscroll;

/**
 * Told when the user starts and stops dragging the fast scroll thumb.
 */
public interface FastScrollStateChangeListener {

    /**
     * Called on a touch down that lands on the thumb.
     */
    void onFastScrollStart();

    /**
     * Called when that drag is released or cancelled.
     */
    void onFastScrollStop();
}
