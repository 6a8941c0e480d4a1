/*
 * Binds a three-item horizontal row through AbstractRecyclerViewTopTrendHorizontalAdapter and
 * reads back the left and right margins the adapter writes into each item's layout params. Row is
 * a holder with no behaviour around a bare FrameLayout. marginsAt binds a new Row at one position
 * and returns its margins as {left, right}. The expected pattern is {side, side/4} for the first
 * item, {side/4, side/4} for the middle one and {side/4, side} for the last.
 */
package com.linecorp.linemusic.android.contents.toptrend;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.model.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The horizontal rows of the home and chart sections: the outer items keep the side margin, the
 * gaps between items a quarter of it.
 */
@RunWith(RobolectricTestRunner.class)
public class TopTrendRowSpacingTest {

    static class Row extends RecyclerViewEx.ViewHolderEx<Track> {
        Row() {
            super(new FrameLayout(RuntimeEnvironment.getApplication()));
            // marginsAt casts the item's params to MarginLayoutParams, and a new view has no
            // layout params until some are set, so every Row starts with them.
            itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 100));
        }

        @Override
        public View[] getClickableViews() {
            return null;
        }

        @Override
        public void onBindView(Track model, int layoutPosition, int itemPosition) {
        }

        @Override
        public void onViewRecycled() {
        }
    }

    /**
     * Each call binds a fresh Row, so the margins read here come from this position's binding
     * alone and never from an earlier one.
     */
    private static int[] marginsAt(AbstractRecyclerViewTopTrendHorizontalAdapter<Track> adapter, int position) {
        final Row row = new Row();
        adapter.onBindViewHolder(row, position);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) row.itemView.getLayoutParams();
        return new int[] { params.leftMargin, params.rightMargin };
    }

    @Test
    public void outerItemsKeepTheSideMarginAndInnerGapsAQuarterOfIt() {
        final int side = RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.v3_home_side_margin);
        // Integer division truncates: a side margin of 16 px gives 4, and 18 px also gives 4.
        final int small = side / 4;

        // The anonymous subclass only supplies onCreateViewHolder, and the count callback reports
        // 3, matching the three tracks set below.
        final AbstractRecyclerViewTopTrendHorizontalAdapter<Track> adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter<Track>(
                new BasicClickEventController.SimpleBasicClickEventController<Track>(),
                new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
                    @Override
                    public int getCount() {
                        return 3;
                    }
                }) {
            @Override
            public RecyclerViewEx.ViewHolderEx<Track> onCreateViewHolder(ViewGroup parent, int viewType) {
                return new Row();
            }
        };
        adapter.setData(3, Arrays.asList(new Track(), new Track(), new Track()));

        // Comparing Arrays.toString strings makes a failure print both margins of the position at
        // once.
        assertEquals(Arrays.toString(new int[] { side, small }), Arrays.toString(marginsAt(adapter, 0)));
        assertEquals(Arrays.toString(new int[] { small, small }), Arrays.toString(marginsAt(adapter, 1)));
        assertEquals(Arrays.toString(new int[] { small, side }), Arrays.toString(marginsAt(adapter, 2)));
    }
}
