/*
 * Lays out a 100-row FastScrollRecyclerView in a real activity, then drives its FastScroller with
 * touch events. It checks that a drag to the bottom reaches the last row and sends start and stop
 * to the listener in order.
 */
package com.linecorp.linemusic.android.app.fastscroll;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FastScrollRecyclerViewTest {

    /**
     * Adapter with 100 rows, each 100 px tall, whose section index is a letter for every four
     * rows.
     */
    private static class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScroller.SectionIndexer {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(getIndex(position));
        }

        @Override
        public int getItemCount() {
            return 100;
        }

        @Override
        public String getIndex(int position) {
            // Integer division groups rows in fours. Example: position 9 gives 9 / 4 = 2 and 'A' +
            // 2 = 'C'.
            return String.valueOf((char) ('A' + position / 4));
        }
    }

    /**
     * Down time and event time are the same instant, and the meta state is 0.
     */
    private static MotionEvent event(int action, float x, float y) {
        final long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * The indexed lists (artists, local music) put a thumb beside the list: dragging it to the
     * bottom scrolls the list to its end, and the screens hear the drag start and stop.
     */
    @Test
    public void draggingTheThumbScrollsTheListAndTellsTheListeners() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final FrameLayout parent = new FrameLayout(activity);
        final FastScrollRecyclerView list = new FastScrollRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new Adapter());
        parent.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // An 800 px tall content view fits 8 rows of 100 px, so the 100 rows need scrolling.
        activity.setContentView(parent, new ViewGroup.LayoutParams(480, 800));
        // Drains the main looper so layout and posted work finish before the scroller is measured.
        shadowOf(Looper.getMainLooper()).idle();

        final FastScroller scroller = list.getFastScroller();
        // The scroller is attached to the list's parent, not inside the list.
        assertSame(parent, scroller.getParent());
        final List<String> events = new ArrayList<>();
        list.addOnFastScrollStateChangeListener(new FastScrollStateChangeListener() {
            @Override
            public void onFastScrollStart() {
                events.add("start");
            }

            @Override
            public void onFastScrollStop() {
                events.add("stop");
            }
        });

        // One pixel inside the scroller's right edge, where the touches below count as the
        // scroller's.
        final float x = scroller.getWidth() - 1;
        // A down at y 5 near the top is taken by the scroller, and the user is handling it from
        // then on.
        assertTrue(scroller.onTouchEvent(event(MotionEvent.ACTION_DOWN, x, 5)));
        assertTrue(scroller.isUserHandling());
        // Dragging to the scroller's full height moves the list to its end.
        scroller.onTouchEvent(event(MotionEvent.ACTION_MOVE, x, scroller.getHeight()));
        scroller.onTouchEvent(event(MotionEvent.ACTION_UP, x, scroller.getHeight()));
        // Lets any work posted during the drag run before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(scroller.isUserHandling());
        // Row 99, the last of the 100, is visible, so the list reached its end.
        assertEquals(99, ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition());
        assertEquals(2, events.size());
        assertEquals("start", events.get(0));
        assertEquals("stop", events.get(1));

        // A touch away from the thumb is not the scroller's.
        assertFalse(scroller.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 5)));
    }
}
