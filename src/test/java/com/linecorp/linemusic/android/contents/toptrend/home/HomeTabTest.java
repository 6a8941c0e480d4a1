package com.linecorp.linemusic.android.contents.toptrend.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;

import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.ScreenTestSupport;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.BannerAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.MissionStampAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.NewAlbumAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.NewSongAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.RecommendAdapterItem;
import com.linecorp.linemusic.android.contents.toptrend.adapteritem.SpotlightAdapterItem;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab asks the server for the top trend and shows its sections in the server's order.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    /**
     * Each test starts the stub server on the same port, so it must stop before the next test
     * starts it again.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Starts the stub server, signs in, shows HomeFragment in an activity, and waits at most 100
     * rounds of 50 ms for its sections to be built.
     */
    private static HomeFragment showHome() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // signed in as the sign-in stand-in leaves the app: a local token of user u1
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final HomeFragment fragment = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final HomeModelViewController controller = (HomeModelViewController) fragment.getModelViewController();

        // Stops as soon as the sections are built. After about 5 s it returns anyway and lets the
        // checks fail.
        for (int i = 0; i < 100 && controller.getLayoutAdapterItemGroup().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return fragment;
    }

    @Test
    public void homeShowsTheServersSectionsInItsOrder() throws Exception {
        final HomeModelViewController controller = (HomeModelViewController) showHome().getModelViewController();

        // the premium banner first, then the server's sections in its order
        final RecyclerViewAdapter.AdapterItem[] sections = controller.mRecyclerViewAdapter.getAdapterItems();
        // (the recently played row shows only once the user played something)
        assertEquals(14, sections.length);
        // The count and the order come from the stub server's top trend, so a change in its
        // response changes these checks.
        assertTrue(sections[0] instanceof BannerAdapterItem);
        assertTrue(sections[1] instanceof SpotlightAdapterItem);
        assertTrue(sections[2] instanceof NewSongAdapterItem);
        assertTrue(sections[3] instanceof NewAlbumAdapterItem);
        assertTrue(sections[4] instanceof RecommendAdapterItem);
        // The mission stamp is the last of the 14 sections.
        assertTrue(sections[13] instanceof MissionStampAdapterItem);
    }

    @Test
    public void tappingTheSpotlightsTitlePlaysItsSong() throws Exception {
        // the playback service the app binds to play
        ScreenTestSupport.bind(AbstractPlaybackService.DEFAULT_CLASS);
        final HomeFragment fragment = showHome();
        // One more round so the list lays out its rows before a view is looked up in it.
        shadowOf(Looper.getMainLooper()).idle();
        // the first card's title: the spotlight comes right after the premium banner
        final TextView title = (TextView) fragment.getView().findViewById(R.id.title_text);
        // Only a title that is shown and has a height is one a user could tap.
        assertTrue(title.isShown() && title.getHeight() > 0);
        title.performClick();

        // the spotlight's songs are queued, starting from the one its title shows
        final TrackContainerManager queue = TrackContainerManager.getInstance();
        // Stays null until the queue holds a song.
        String first = null;
        // Polls at most 100 rounds of 50 ms until the first queued song has the tapped title.
        for (int i = 0; i < 100 && !title.getText().toString().equals(first); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // The first refer key is null until songs are added, and it is checked before being
            // used to read track 0.
            first = queue.getAddedItemsFirstReferKey() == null ? null : queue.getTrack(0, queue.getAddedItemsFirstReferKey()).title;
        }
        assertEquals(title.getText().toString(), first);
    }
}
