/*
 * Cuts a ringtone section out of a 60 s song on a RingToneWaveFormLayout drawn at 1000 × 300, with
 * a maximum length of 30 s and a minimum of 3 s. Touches go through dispatchTouchEvent at a height
 * y below the time labels. The listener keeps the latest {start, end} in milliseconds in reported.
 * Positions are chosen as though each gap spans one second: the section starts at sideMargin and
 * ends at sideMargin + 30 * gap. The tests cover moving the section, clamping at the length limits
 * and auto-scrolling when the section is held at the right edge.
 */
package com.linecorp.linemusic.android.contents.view.ringtone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.linecorp.linemusic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Ringtone cutting: the section chosen on the wave form, with the durations RingToneEditFragment
 * sets (at most 30 s, at least 3 s) on a 60 s song.
 */
@RunWith(RobolectricTestRunner.class)
public class RingToneWaveFormLayoutTest {

    private RingToneWaveFormLayout waveForm;
    private int gap;
    private int sideMargin;
    private int y;
    /**
     * Overwritten by every onPositionChanged call, so after a drag it holds the last position
     * reported.
     */
    private int[] reported;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Resources resources = activity.getResources();
        gap = resources.getDimensionPixelSize(R.dimen.m_ring_tone_line_gap);
        sideMargin = resources.getDimensionPixelSize(R.dimen.m_ring_tone_side_margin);
        // Below the time labels, where the section and its handles are.
        y = resources.getDimensionPixelSize(R.dimen.m_ring_tone_text_area_height) + 10;

        waveForm = new RingToneWaveFormLayout(activity);
        // 30000 ms is the longest section and 3000 ms the shortest, as the class comment gives
        // them.
        waveForm.setPlayDuration(30000, 3000);
        waveForm.setRunningTime(60000);
        waveForm.setOnWaveFormListener(new RingToneWaveFormLayout.WaveFormListener() {
            @Override
            public void onPositionChangeStarted() {
            }

            @Override
            public void onPositionChanged(int runningTimeMs, int startPositionMs, int endPositionMs) {
                reported = new int[]{startPositionMs, endPositionMs};
            }

            @Override
            public void onPositionConfirmed() {
            }
        });
        // Measured, laid out and drawn before any touch; the edge helper below redraws after each
        // change of running time or position in the same way.
        waveForm.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        waveForm.layout(0, 0, 1000, 300);
        waveForm.draw(new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)));
    }

    /**
     * One move between down and up, all with the same timestamp, so the whole drag is a single
     * jump from fromX to toX.
     */
    private void drag(float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        waveForm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        waveForm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, y, 0));
        waveForm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void movingTheSectionKeepsItsLength() {
        // Fifteen gaps in is the middle of the 0–30 s section; dragging it 60 gaps to the right
        // asks for more than the 60 s song has left.
        float middle = sideMargin + 15 * gap;
        drag(middle, middle + 60 * gap);

        assertEquals(30000, reported[1] - reported[0]);
        // Whatever the clamping, the start lands on a whole second.
        assertEquals(0, reported[0] % 1000);
    }

    @Test
    public void shorteningStopsAtTheMinimumLength() {
        // The right handle sits at the 30 s mark, and dragging it to x 0 tries to make the section
        // shorter than 3 s, so it stops at 0–3000.
        float rightHandle = sideMargin + 30 * gap;
        drag(rightHandle, 0);

        assertEquals(0, reported[0]);
        assertEquals(3000, reported[1]);
    }

    @Test
    public void lengtheningStopsAtTheMaximumLength() {
        float leftHandle = sideMargin;
        // The grab point is 1 px inside the left handle, and the drag goes 20 s to the left of a
        // start that is already at 0; the length must still be 30000.
        drag(leftHandle + 1, leftHandle - 20 * gap);

        assertEquals(30000, reported[1] - reported[0]);
    }

    private void touch(int action, float x) {
        long now = SystemClock.uptimeMillis();
        waveForm.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A song longer than the view, with the section first pushed against the right edge. */
    private int[] sectionAtTheRightEdge() {
        // 600 s at one second per gap is wider than the 1000 px view, so the wave form can scroll.
        waveForm.setRunningTime(600000);
        waveForm.draw(new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)));
        // Dragging the section's middle to x 990 pushes the section against the right edge; the
        // positions reported here are the starting point for the edge tests.
        drag(sideMargin + 15 * gap, 990);
        waveForm.draw(new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)));
        return reported;
    }

    @Test
    public void holdingTheSectionAtTheEdgeScrollsAtOneSteadySpeed() {
        int[] atEdge = sectionAtTheRightEdge();
        // The section's middle, measured from the right edge once the section sits against it.
        float middle = 1000 - sideMargin - 15 * gap;

        touch(MotionEvent.ACTION_DOWN, middle);
        // The finger stays at 990–992, near the right edge, for the auto-scroll to continue.
        touch(MotionEvent.ACTION_MOVE, 990);
        touch(MotionEvent.ACTION_MOVE, 991);
        touch(MotionEvent.ACTION_MOVE, 992);
        // One second of auto-scroll: ten steps of 5 px.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        touch(MotionEvent.ACTION_UP, 992);

        // Ten steps of 5 px is 50 px; dividing by gap gives whole seconds (integer division comes
        // first), and × 1000 gives ms. For example, with gap 10, 50 / 10 = 5 s, so the start
        // should move by 5000.
        assertEquals(10 * 5 / gap * 1000, reported[0] - atEdge[0]);
    }

    @Test
    public void aCancelledDragStopsTheAutoScroll() {
        int[] atEdge = sectionAtTheRightEdge();
        float middle = 1000 - sideMargin - 15 * gap;

        touch(MotionEvent.ACTION_DOWN, middle);
        touch(MotionEvent.ACTION_MOVE, 990);
        // CANCEL ends the gesture without an UP event, and the looper then runs for 1 s.
        touch(MotionEvent.ACTION_CANCEL, 990);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        waveForm.draw(new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)));
        drag(middle, 990);
        // An unchanged start shows that nothing scrolled during that second and that the new drag
        // did not move the section past its position at the edge either.
        assertEquals(atEdge[0], reported[0]);
    }
}
