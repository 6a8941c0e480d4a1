/*
 * Checks OrderDialogFragment on a plain FragmentActivity. show() builds a dialog with three
 * choices (custom, songs, albums at positions 0 to 2), a given default position and a listener
 * that records each tapped position into clicked. It then shows the dialog under the tag "order".
 * row() reads the choice views by child index. The tests check which row is selected, what a tap
 * reports, and that the tap closes the dialog.
 */
package com.linecorp.linemusic.android.contents.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The sort-order dialog the lists open from their info bar.
 * The app's own MusicApplication runs these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDialogFragmentTest {

    /**
     * Rebuilt before every test, so each dialog gets a fresh fragment manager.
     */
    private FragmentActivity activity;
    /**
     * Positions reported by the listener. A new test instance per test method keeps it empty at
     * the start.
     */
    private final List<Integer> clicked = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * defaultPosition is passed through unchecked, so tests can give values outside 0 to 2.
     */
    private OrderDialogFragment show(int defaultPosition) {
        OrderDialogFragment dialog = new OrderDialogFragment.Builder()
                .setTitle(R.string.ordering)
                .setItem(new int[]{R.string.ordering_custom, R.string.tab_songs, R.string.tab_albums})
                .setDefaultPosition(defaultPosition)
                .setOrderItemClickListener(new OrderDialogFragment.OnOrderItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        clicked.add(position);
                    }
                })
                .create();
        dialog.show(activity.getSupportFragmentManager(), "order");
        // Runs the show transaction so the dialog's view exists before the caller reads rows.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** The title comes first, then one row per choice. */
    private static TextView row(OrderDialogFragment dialog, int position) {
        // Choice p is child p + 1, so position 2 is child 3. This requires the dialog's root to be
        // the ViewGroup holding the title and the rows directly, and throws ClassCastException if
        // a row is not a TextView.
        return (TextView) ((ViewGroup) dialog.getView()).getChildAt(position + 1);
    }

    @Test
    public void showsTheChoicesWithTheCurrentOneSelectedAndReportsTheTappedOne() {
        // Default position 1 is the songs choice.
        OrderDialogFragment dialog = show(1);

        TextView custom = row(dialog, 0);
        TextView songs = row(dialog, 1);
        assertEquals("Sort", ((TextView) dialog.getView().findViewById(R.id.order_title)).getText().toString());
        assertEquals("Custom order", custom.getText().toString());
        assertTrue(songs.isSelected());
        assertFalse(custom.isSelected());

        // Taps closer together than the app's abuse delay are dropped; an earlier test's tap may be
        // the one remembered.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        // Tapping choice 0 reports position 0 through the listener.
        custom.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("[0]", clicked.toString());
        // A tap both reports the position and dismisses the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("order"));
    }

    @Test
    public void anOutOfRangeDefaultSelectsTheLastChoice() {
        // Position 7 is past the three choices, yet the dialog still builds its view. The
        // selection lands on the last row, index 2.
        OrderDialogFragment dialog = show(7);

        assertNotNull(dialog.getView());
        assertTrue(row(dialog, 2).isSelected());
    }
}
