/*
 * Opens the newrelease deep link in MainFragmentActivity against the StubServer and reads the
 * pager's albums tab. It then switches to the songs tab and reads it. currentTab polls the main
 * looper and finds the NewReleasePagerFragment and its current tab each time. It returns the tab's
 * item ids only once the first item is of the requested model class. Teardown stops the server and
 * signs the user out.
 */
package com.linecorp.linemusic.android.contents.newrelease;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;
import com.linecorp.linemusic.android.model.album.Album;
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
 * New releases: the link opens the albums tab with the newest albums first; the songs tab shows
 * the new songs.
 */
@RunWith(RobolectricTestRunner.class)
public class NewReleaseTest {

    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /** The ids that the pager's current tab shows, once its answer has arrived. */
    @SuppressWarnings("unchecked")
    private static List<String> currentTab(MainFragmentActivity activity, Class<? extends BaseModel> kind) throws InterruptedException {
        // Up to 100 × 50 ms. The pager and tab are looked up again on every pass because they are
        // created asynchronously, and any missing step yields null and another try.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final NewReleasePagerFragment pager = find(activity.getSupportFragmentManager(), NewReleasePagerFragment.class);
            final Fragment tab = pager == null ? null : ((AbstractPagerModelViewController<?>) pager.getModelViewController()).getCurrentTab();
            final Object data = tab == null ? null : ((AbstractFragment) tab).getModelViewController().mDataHolder.get();
            // The class check on the first item keeps the loop waiting until the tab shows the
            // requested kind. After a tab switch, the old tab's data therefore is not returned.
            if (data != null && kind.isInstance(((Response<MoreList<BaseModel>>) data).result.getItemList().get(0))) {
                final List<String> ids = new ArrayList<>();
                for (BaseModel item : ((Response<MoreList<BaseModel>>) data).result.getItemList()) {
                    // Album items give their album id; anything else is read as a Track.
                    ids.add(item instanceof Album ? ((Album) item).id : ((Track) item).id);
                }
                return ids;
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " tab");
    }

    @Test
    public void linkOpensNewAlbumsAndTheSongsTabNewSongs() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // Registers the cache and playback service classes with ScreenTestSupport before
        // MainFragmentActivity is built.
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=newrelease"), false);
        // Twelve albums, newest first: al12 down to al01.
        assertEquals(Arrays.asList("al12", "al11", "al10", "al09", "al08", "al07", "al06", "al05", "al04", "al03", "al02", "al01"),
                currentTab(activity, Album.class));

        ((AbstractPagerModelViewController<?>) find(activity.getSupportFragmentManager(), NewReleasePagerFragment.class)
                .getModelViewController()).setCurrentTab(NewReleasePagerModelViewController.INDEX_TRACK);
        // After switching to INDEX_TRACK, the Track check makes the helper wait for the songs
        // tab's own data.
        final List<String> songs = currentTab(activity, Track.class);
        // The songs tab holds 20 tracks in the server's order, starting tr010, tr035, tr007.
        assertEquals(20, songs.size());
        assertEquals(Arrays.asList("tr010", "tr035", "tr007"), songs.subList(0, 3));
    }
}
