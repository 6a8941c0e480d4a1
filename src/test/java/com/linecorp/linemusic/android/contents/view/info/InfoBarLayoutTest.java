/*
 * Builds an InfoBarLayout of two types and checks which views each type shows and which clicks
 * reach the listener applied to it. The listener records the id of each clicked view in
 * clickedIds, so the order of the recorded ids is what each test checks. The ORDER bar shows the
 * count and sort text and reports only the sort text. The SYNC_SHUFFLE bar has no extra text view
 * and reports both of its buttons in the order they were tapped.
 */
package com.linecorp.linemusic.android.contents.view.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The info bar over the lists: the count on the left, the sort choice and the buttons on the
 * right, each reported to the list's controller by its id. The app's own MusicApplication runs
 * these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoBarLayoutTest {

    private FragmentActivity activity;
    /**
     * A new list per test instance; JUnit makes a new instance for each test, so ids from one test
     * never appear in the other.
     */
    private final List<Integer> clickedIds = new ArrayList<>();
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            clickedIds.add(v.getId());
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void orderBarShowsCountAndSortChoiceAndReportsTheSortTap() {
        // The bar type passed to the constructor decides which of its views exist and are visible.
        InfoBarLayout bar = new InfoBarLayout(activity, InfoBarLayout.InfoBarType.ORDER);
        bar.setInfo("12 songs");
        bar.setRightExtraInfo("Custom order", 0);
        bar.applyOnClickListener(listener);

        assertEquals("12 songs", ((TextView) bar.findViewById(R.id.infobar_left_info)).getText().toString());
        TextView order = (TextView) bar.findViewById(R.id.infobar_right_extra_info);
        assertEquals("Custom order", order.getText().toString());
        // In ORDER the right button is GONE, so the sort text is the only control on the right.
        assertEquals(View.GONE, bar.rightButton.getVisibility());

        order.performClick();
        // Tapping the left count must record nothing: the expected list holds only the sort text's
        // id.
        bar.findViewById(R.id.infobar_left_info).performClick();

        assertEquals("[" + R.id.infobar_right_extra_info + "]", clickedIds.toString());
    }

    @Test
    public void shuffleBarHasOnlyItsButtonAndReportsIt() {
        InfoBarLayout bar = new InfoBarLayout(activity, InfoBarLayout.InfoBarType.SYNC_SHUFFLE);
        bar.applyOnClickListener(listener);

        // SYNC_SHUFFLE creates no extra text view at all, rather than hiding one.
        assertNull(bar.rightExtraTextView);
        assertEquals(View.VISIBLE, bar.rightButton.getVisibility());
        assertEquals(View.VISIBLE, bar.rightExtraButton.getVisibility());

        bar.rightButton.performClick();
        bar.rightExtraButton.performClick();

        // Both button ids, in the order they were tapped.
        assertEquals("[" + R.id.infobar_right_btn + ", " + R.id.infobar_right_extra_btn + "]", clickedIds.toString());
    }
}
