/*
 * Attaches the users' playlists pager to a bare activity while the stub server runs and a user is
 * signed in, then checks its trend tab and its tab strip. The trend test polls the pager's child
 * fragments until the tab whose arguments name TREND has data. It compares the playlist ids as a
 * set, since that list is shuffled. The strip test checks where the tabs sit, their labels, and
 * that choosing one turns the pager.
 */
package com.linecorp.linemusic.android.contents.publicplaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.PublicPlaylistResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The users' playlists screen opens on its trend tab, which lists the public playlists (in an
 * order of its own: the trend list is shuffled on each load).
 */
@RunWith(RobolectricTestRunner.class)
public class PublicPlaylistTest {

    @After
    public void stopServer() {
        // Stops the server after each test so the next test can start it on the same port.
        StubServer.stop();
    }

    @Test
    public void trendTabListsThePublicPlaylists() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The first login argument ends in the current time, so it differs on each run.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final PublicPlaylistPagerFragment pager = new PublicPlaylistPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();

        PublicPlaylistResponse trend = null;
        // At most 100 rounds of a 50 ms sleep and a looper run, about 5 s, for the trend tab's
        // data to arrive.
        for (int i = 0; i < 100 && trend == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
                // Tabs are told apart by the tab type in their arguments, not by their position.
                if (tab instanceof PublicPlaylistTabFragment
                        && tab.getArguments().getSerializable(PublicPlaylistPagerFragment.PARAM_TABTYPE) == PublicPlaylistPagerFragment.TabType.TREND) {
                    trend = (PublicPlaylistResponse) ((PublicPlaylistTabFragment) tab).getModelViewController().mDataHolder.get();
                }
            }
        }
        assertNotNull(trend);

        // A set ignores the shuffled order and would also merge any repeated id.
        final Set<String> ids = new HashSet<>();
        for (Playlist playlist : trend.result.getItemList()) {
            ids.add(playlist.id);
        }
        assertEquals(new HashSet<>(Arrays.asList("pl01", "pl02", "pl03", "pl04")), ids);
    }

    @Test
    public void itsOneTabStripIsTheToolbarsUnderTheTitleAndTurnsThePages() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final PublicPlaylistPagerFragment pager = new PublicPlaylistPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // the page's tab strip is the toolbar's, directly under the title row, with no other strip
        final TabLayout tabs = (TabLayout) pager.getView().findViewById(R.id.tab_layout);
        final View title = pager.getView().findViewById(R.id.general_tool_bar);
        assertSame(title.getParent(), tabs.getParent());
        // Equal edges mean the strip sits right under the title row with no gap.
        assertEquals(title.getBottom(), tabs.getTop());
        assertEquals(2, tabs.getTabCount());
        assertEquals("Trending", tabs.getTabAt(0).getText().toString());
        assertEquals("Latest", tabs.getTabAt(1).getText().toString());
        // tapping Latest turns the pager to it
        tabs.getTabAt(1).select();
        // Checked straight after select, with no looper run in between.
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.view_pager)).getCurrentItem());
    }
}
