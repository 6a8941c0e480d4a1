/*
 * Checks that the custom song list and custom album list screens each load their theme's items in
 * the server's order, running under Robolectric against the local stub server. The one test starts
 * the server, signs in user u1, binds the cache and playback services and builds the main
 * activity. It then opens each screen with its theme id and polls that screen's controller until
 * its data holder is filled. The response is cast to the screen's response type, and its item ids
 * are compared as an ordered list.
 */
package com.linecorp.linemusic.android.contents.theme;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.theme.CustomAlbumResponse;
import com.linecorp.linemusic.android.model.theme.CustomSongResponse;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Themed lists of the home: a custom song list shows its theme's songs, a custom album list its
 * albums, in the theme's order.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomListTest {

    /**
     * Runs after each test so the next one starts with the stub server stopped and no user signed
     * in. UserManager is a shared instance, so a login would otherwise carry into later tests.
     */
    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /**
     * Polls up to 100 times, 50 ms apart, which is about five seconds. Each round idles the main
     * looper so that posted callbacks and response handling run. It returns the first non-null
     * value of the screen's data holder, or fails with the screen's simple name if none appears in
     * time.
     */
    private static Object waitForData(MainFragmentActivity activity, Class<? extends AbstractFragment> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final AbstractFragment fragment = find(activity.getSupportFragmentManager(), screen);
            // On early rounds the fragment may not be added yet, so the null check has to come
            // before the controller is read.
            if (fragment != null && fragment.getModelViewController().mDataHolder.get() != null) {
                return fragment.getModelViewController().mDataHolder.get();
            }
        }
        throw new AssertionError("no data for " + screen.getSimpleName());
    }

    @Test
    public void customListsShowTheirThemesSongsAndAlbums() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // take the screens started below.
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        CustomSongFragment.startFragment(activity, "th01", new AnalysisManager.ScreenName("v3_Home_CustomSongsEnd"));
        final CustomSongResponse songs = (CustomSongResponse) waitForData(activity, CustomSongFragment.class);
        assertEquals("Songs for a rainy day", songs.result.title);
        final List<String> trackIds = new ArrayList<>();
        for (Track track : songs.result.getItemList()) {
            trackIds.add(track.id);
        }
        // The ids are compared as a list, so both the ids and their order must match the server's
        // theme.
        assertEquals(Arrays.asList("tr002", "tr004", "tr007", "tr005"), trackIds);

        CustomAlbumFragment.startFragment(activity, "th02", new AnalysisManager.ScreenName("v3_Home_CustomAlbumsEnd"));
        final CustomAlbumResponse albums = (CustomAlbumResponse) waitForData(activity, CustomAlbumFragment.class);
        final List<String> albumIds = new ArrayList<>();
        for (Album album : albums.result.getItemList()) {
            albumIds.add(album.id);
        }
        // The album list is held to the theme's order in the same way; the ids are not sorted.
        assertEquals(Arrays.asList("al05", "al08", "al01"), albumIds);
    }
}
