package com.linecorp.linemusic.android.util;

import android.os.SystemClock;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.linecorp.linemusic.android.app.Constants;

/**
 * Guards against repeated taps and multi-touch, and holds small input helpers.
 */
public class EventUtils {

    /**
     * 0 means no call has been accepted yet.
     */
    private static long sLastAbuseCheckTime;

    private static long sLastDelayedRequestTime;

    /**
     * True when this call comes within {@link Constants#UI_ABUSE_DELAY_TIME} of the previous
     * accepted one (a repeated tap); only an accepted call moves the reference time.
     */
    public static synchronized boolean isAbuseRequest() {
        // elapsedRealtime does not jump when the wall clock is changed, so a clock change can't
        // open or close the window.
        final long now = SystemClock.elapsedRealtime();
        if (sLastAbuseCheckTime != 0 && now - sLastAbuseCheckTime < Constants.UI_ABUSE_DELAY_TIME) {
            return true;
        }
        sLastAbuseCheckTime = now;
        return false;
    }

    /**
     * True when at least delayTime ms have passed since the previous accepted request; only an
     * accepted call moves the reference time.
     */
    public static synchronized boolean isDelyedRequest(long delayTime) {
        final long now = SystemClock.elapsedRealtime();
        // This is the opposite sense of isAbuseRequest: true means the request may go. With
        // delayTime 1000 and a request accepted at 5000, a call at 5600 gives false and a call at
        // 6000 gives true.
        if (sLastDelayedRequestTime != 0 && now - sLastDelayedRequestTime < delayTime) {
            return false;
        }
        sLastDelayedRequestTime = now;
        return true;
    }

    public static void setClickListener(View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(listener);
    }

    /**
     * Keeps the view group and each nested view group from splitting touches between children,
     * so two fingers can't press two items at once.
     */
    public static void denySplitMotionEvents(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        viewGroup.setMotionEventSplittingEnabled(false);
        for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
            final View child = viewGroup.getChildAt(i);
            // Only nested view groups are visited, since plain views have no children to split
            // touches between.
            if (child instanceof ViewGroup) {
                denySplitMotionEvents((ViewGroup) child);
            }
        }
    }

    public static void addEditTextLimiter(EditText editText, int maxLength) {
        if (editText == null) {
            return;
        }
        final InputFilter[] filters = editText.getFilters();
        // Existing filters are kept and the length filter is appended. Calling this twice stacks
        // two limits, and the smaller one wins.
        final InputFilter[] newFilters = new InputFilter[filters.length + 1];
        System.arraycopy(filters, 0, newFilters, 0, filters.length);
        newFilters[filters.length] = new InputFilter.LengthFilter(maxLength);
        editText.setFilters(newFilters);
    }

    public static float spacing(float x1, float y1, float x2, float y2) {
        final float x = x2 - x1;
        final float y = y2 - y1;
        // Euclidean distance: from (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(x * x + y * y);
    }
}
