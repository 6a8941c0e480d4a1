/*
 * Checks the bottom tab bar's selection rules on a bare FragmentActivity, with the bar inflated
 * from the main screen's tab list. A listener logs each callback into events as text, so one
 * string comparison checks both the order and the kind of events. Taps go through the tab
 * children's own click handling. Programmatic selection is checked with notify off and with an
 * index past the last tab.
 */
package com.linecorp.linemusic.android.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.contents.view.gnb.GnbTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules of the main screen's bottom tabs (GnbTabLayout), built from MainTabFragment's GNB tab
 * list: which events a tap gives, and when none is given. The app's own MusicApplication runs
 * these tests.
 */
@RunWith(RobolectricTestRunner.class)
public class GnbTabsTest {

    private GnbTabLayout tabs;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tabs = new GnbTabLayout(activity);
        // Tab 0 starts selected. The listener is only added afterwards, so events starts empty.
        tabs.inflateTab(MainTabFragment.GnbTab.createTabInstances(), 0, false);
        tabs.addOnTabSelectedListener(new GnbTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int tabPosition) {
                events.add("selected " + tabPosition);
            }

            @Override
            public void onTabUnselected(int tabPosition) {
                events.add("unselected " + tabPosition);
            }

            @Override
            public void onTabReselected(int tabPosition) {
                events.add("reselected " + tabPosition);
            }
        });
    }

    @Test
    public void tappingAnotherTabMovesTheSelectionAndTappingItAgainReselects() {
        tabs.getChildAt(2).performClick();
        tabs.getChildAt(2).performClick();

        assertEquals(2, tabs.getSelectedTabPosition());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertTrue(tabs.getChildAt(2).isSelected());
        // The old tab's unselect comes before the new tab's select. The second tap on the tab that
        // is already selected gives only a reselect.
        assertEquals("[unselected 0, selected 2, reselected 2]", events.toString());
        // Position 2 maps back to SEARCH through the enum's index lookup.
        assertEquals(MainTabFragment.GnbTab.SEARCH, MainTabFragment.GnbTab.indexOf(tabs.getSelectedTabPosition()));
    }

    @Test
    public void selectingWithoutNotifyOrOutOfRangeTellsNoListener() {
        tabs.selectTab(1, false);
        // Index 9 lies past the four tabs, so the call is ignored even with notify on, and the
        // selection stays at 1.
        tabs.selectTab(9, true);

        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(events.isEmpty());
    }
}
