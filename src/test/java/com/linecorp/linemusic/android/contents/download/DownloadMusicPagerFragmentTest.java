/*
 * Robolectric test of the downloaded music screen. It starts the stub server, signs in, binds the
 * cache and playback services the app binds to, and caches two songs. Then it opens the screen in
 * MainFragmentActivity and polls the main looper until the songs tab's controller has items.
 * Finally it checks that the toolbar's edit button is enabled. After each test the server is
 * stopped and the user signed out.
 */
package com.linecorp.linemusic.android.contents.download;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.cacheTracks;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The downloaded music screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadMusicPagerFragmentTest {

    /**
     * Stopping the server and ejecting the user keeps one test's sign-in and server from carrying
     * into the next.
     */
    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /** Once the downloaded songs show, the edit button can be tapped. */
    @Test
    public void theEditButtonIsEnabledOnceTheDownloadedSongsShow() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // System.currentTimeMillis makes the first value differ from run to run.
        UserManager.getInstance().updateLineLogin("local.dm1." + System.currentTimeMillis(), "dm1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        // The songs are in the cache before the screen opens, so its first load can find them.
        cacheTracks("Blue", "Green");

        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        DownloadMusicPagerFragment.startFragment(activity);
        AbstractModelViewController<?> songs = null;
        // Each round advances 100 ms of looper time and sleeps 20 ms. The loop goes on until the
        // tab exists and its adapter has items, at most 200 rounds.
        for (int i = 0; i < 200 && (songs == null || songs.isEmptyAdapter()); i++) {
            // the pager selects its first page 300 ms after the pages are made
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            final DownloadMusicTabFragment tab = find(activity.getSupportFragmentManager(), DownloadMusicTabFragment.class);
            // The tab fragment may not be attached yet; until it is found, songs stays null and
            // the loop continues.
            songs = tab == null ? null : tab.getModelViewController();
        }
        // A further 500 ms lets posted work that follows the data run before the button is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        final View edit = find(activity.getSupportFragmentManager(), DownloadMusicPagerFragment.class)
                .getView().findViewById(R.id.toolbar_right_text_btn);
        // The null check covers the case where the loop ran out without finding the tab.
        assertTrue(songs != null && !songs.isEmptyAdapter());
        assertTrue(edit.isEnabled());
    }
}
