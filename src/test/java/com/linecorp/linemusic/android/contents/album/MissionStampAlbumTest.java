/*
 * Opens the mission stamp album screen inside a fully set-up Robolectric main activity, backed by
 * a local stub server, and checks which album ids the screen loads. The test starts the server and
 * logs a user in before it builds the activity. The @After method then stops the server and ejects
 * the user, so the next test begins with neither left over. A polling helper alternates short real
 * sleeps with draining the main looper until the screen's fragment holds data, so replies produced
 * off the main thread get posted and handled.
 */
package com.linecorp.linemusic.android.contents.album;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;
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
 * The mission stamp's albums (the list the home's mission stamp row opens): the albums that carry a stamp.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionStampAlbumTest {

    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /**
     * Tries up to 100 times at 50 ms each, about five seconds of real time, and returns the first
     * non-null value in the data holder of the first fragment of the given class; if none appears
     * it fails with an AssertionError naming the screen. Sleeping before idling gives background
     * work time to post its result, and the idle then runs that result on the main thread.
     */
    private static Object waitForData(MainFragmentActivity activity, Class<? extends AbstractFragment> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final AbstractFragment fragment = find(activity.getSupportFragmentManager(), screen);
            if (fragment != null && fragment.getModelViewController().mDataHolder.get() != null) {
                return fragment.getModelViewController().mDataHolder.get();
            }
        }
        throw new AssertionError("no data for " + screen.getSimpleName());
    }

    @Test
    public void listsTheStampAlbums() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // Appending the current time makes the login id differ on every run, while the second
        // argument stays u1.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // Both services are bound before the activity is built, because setup() takes it through
        // create, start and resume at once.
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        MissionStampAlbumFragment.startFragment(activity);
        final AlbumListResponse albums = (AlbumListResponse) waitForData(activity, MissionStampAlbumFragment.class);
        final List<String> albumIds = new ArrayList<>();
        for (Album album : albums.result.getItemList()) {
            albumIds.add(album.id);
        }
        // Checks both content and order: exactly these two ids, al03 before al09.
        assertEquals(Arrays.asList("al03", "al09"), albumIds);
    }
}
