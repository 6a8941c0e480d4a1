/*
 * Checks the two tabs of the artists pager, hosted in a plain FragmentActivity against the stub
 * server. Each test scans the pager's child fragments for the ArtistsTabFragment whose
 * PARAM_TABTYPE argument names the wanted tab. It reads the response that tab's controller holds,
 * polling until it arrives. The featured test needs no setup beyond login. The "for you" test
 * first seeds the stub user's play history, then switches tabs through the pager's controller, so
 * its expected ids follow from that seeded play.
 */
package com.linecorp.linemusic.android.contents.artist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.artist.ArtistListResponse;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The artists screen opens on its featured tab, which lists the featured artists; its "for you"
 * tab lists the artists sharing a genre with those the user played.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void featuredTabListsTheFeaturedArtists() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ArtistsPagerFragment pager = new ArtistsPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();

        ArtistListResponse featured = null;
        for (int i = 0; i < 100 && featured == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Every child fragment is scanned on each pass. Tabs are told apart by their
            // serialized tab type, and == is enough because enum constants are single instances.
            for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
                if (tab instanceof ArtistsTabFragment
                        && tab.getArguments().getSerializable(ArtistsPagerFragment.PARAM_TABTYPE) == ArtistsPagerFragment.TabType.FEATURED) {
                    featured = (ArtistListResponse) ((ArtistsTabFragment) tab).getModelViewController().mDataHolder.get();
                }
            }
        }
        assertNotNull(featured);

        final List<String> ids = new ArrayList<>();
        for (Artist artist : featured.result.getItemList()) {
            ids.add(artist.id);
        }
        // The featured list must hold exactly these six ids in this order.
        assertEquals(Arrays.asList("ar01", "ar02", "ar03", "ar04", "ar05", "ar06"), ids);
    }

    @Test
    public void forYouTabListsArtistsLikeThosePlayed() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // a song of Mika Hoshino and Blue Harbor (Pop, Jazz, Electronic) played
        StubServer.users().of("u1").history.add("tr024");
        // The history entry is added before the pager is attached, so the first request for the
        // "for you" list already sees the played song.
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ArtistsPagerFragment pager = new ArtistsPagerFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager).commitNow();
        // Idling through one second of simulated time lets the pager attach and settle its first
        // page before the tab is switched. setCurrentTab takes the tab's position, here the enum
        // ordinal of FOR_YOU.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((AbstractPagerModelViewController<?>) pager.getModelViewController()).setCurrentTab(ArtistsPagerFragment.TabType.FOR_YOU.ordinal());

        ArtistListResponse forYou = null;
        for (int i = 0; i < 100 && forYou == null; i++) {
            Thread.sleep(50);
            // idleFor also moves the looper clock 100 ms on each pass, so delayed posts, such as
            // the pager selecting its page, get to run; a plain idle() runs only what is already
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
                if (tab instanceof ArtistsTabFragment
                        && tab.getArguments().getSerializable(ArtistsPagerFragment.PARAM_TABTYPE) == ArtistsPagerFragment.TabType.FOR_YOU) {
                    forYou = (ArtistListResponse) ((ArtistsTabFragment) tab).getModelViewController().mDataHolder.get();
                }
            }
        }
        assertNotNull(forYou);

        final List<String> ids = new ArrayList<>();
        for (Artist artist : forYou.result.getItemList()) {
            ids.add(artist.id);
        }
        // Exactly three ids in this order; the expected set follows from the single seeded play.
        assertEquals(Arrays.asList("ar01", "ar05", "ar06"), ids);
    }
}
