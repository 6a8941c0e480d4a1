/*
 * Checks a genre's page and the genre and theme link screens in a fully set-up main activity
 * against the stub server. The genre pager is opened directly with a genre id and name, and
 * currentTab waits until the pager's current tab holds an answer of the wanted type. The rank test
 * reads the song order, switches to tab 1 for playlists, then follows a genre link. The cover test
 * lays out the rank list and clicks the first row's thumbnail. The theme test follows a theme
 * link. The @After method stops the server and ejects the user.
 */
package com.linecorp.linemusic.android.contents.category;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.contents.search.genre.GenrenEndPlaylistFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.genre.GenrePopularPlaylistResponse;
import com.linecorp.linemusic.android.model.genre.GenreType;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackRankResponse;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A genre's page: its Top 100 tab ranks the genre's songs, its playlist tab and the genre link
 * show the genre's popular playlists; the theme link shows the theme's.
 */
@RunWith(RobolectricTestRunner.class)
public class GenreEndTest {

    @After
    public void stopServer() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /** The answer that the pager's current tab shows, once it is of the given kind. */
    private static <T> T currentTab(MainFragmentActivity activity, Class<T> kind) throws InterruptedException {
        // Looks the pager and its current tab up afresh on each of up to 100 passes, returning the
        // tab's data once it is an instance of kind. Data of another type, such as the rank tab's
        // answer while tab 1 is still loading, is skipped rather than returned. If nothing
        // matches, the AssertionError names the wanted class.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            // the pager tells its first page that it is selected a moment after showing it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            final GenreMetaPagerFragment pager = find(activity.getSupportFragmentManager(), GenreMetaPagerFragment.class);
            final Fragment tab = pager == null ? null : pager.getModelViewController().getCurrentTab();
            final Object data = tab == null ? null : ((AbstractFragment) tab).getModelViewController().mDataHolder.get();
            if (kind.isInstance(data)) {
                return kind.cast(data);
            }
        }
        throw new AssertionError("no " + kind.getSimpleName() + " tab");
    }

    /**
     * Keeps the playlists' order, so callers can assert the ranking; an empty list gives an empty
     * list.
     */
    private static List<String> playlistIds(List<Playlist> playlists) {
        final List<String> ids = new ArrayList<>();
        for (Playlist playlist : playlists) {
            ids.add(playlist.id);
        }
        return ids;
    }

    @Test
    public void genrePageRanksItsSongsAndListsItsPlaylists() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        // as the chart's genre row opens it: Jazz, whose only artist is Blue Harbor
        GenreMetaPagerFragment.startFragment(activity, "g03", "Jazz");
        // lineRankList is read in order, so the list of ids below is the ranking itself.
        final List<String> songs = new ArrayList<>();
        for (Track track : currentTab(activity, TrackRankResponse.class).result.lineRankList) {
            songs.add(track.id);
        }
        // Exactly twelve ids in this ranked order.
        assertEquals(Arrays.asList("tr024", "tr025", "tr023", "tr031", "tr028", "tr030", "tr027", "tr021", "tr029", "tr022", "tr026", "tr032"), songs);

        // Position 1 is the playlist tab. currentTab then waits for a
        // GenrePopularPlaylistResponse, which the rank tab's answer is not.
        find(activity.getSupportFragmentManager(), GenreMetaPagerFragment.class).getModelViewController().setCurrentTab(1);
        assertEquals(Arrays.asList("pl04", "pl02"), playlistIds(currentTab(activity, GenrePopularPlaylistResponse.class).result.getItemList()));

        // The genre link is opened as an in-app URI and lands on GenrenEndPlaylistFragment, not on
        // the pager.
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=genre&item=g02"), false);
        GenrePopularPlaylistResponse linked = null;
        for (int i = 0; i < 100 && linked == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final GenrenEndPlaylistFragment page = find(activity.getSupportFragmentManager(), GenrenEndPlaylistFragment.class);
            linked = page == null ? null : (GenrePopularPlaylistResponse) page.getModelViewController().mDataHolder.get();
        }
        // The link to g02 must resolve to the genre named Rock and list its two playlists in this
        // order.
        assertEquals("Rock", linked.result.genre.name);
        assertEquals(Arrays.asList("pl03", "pl01"), playlistIds(linked.result.getItemList()));
    }

    /** A Top 100 row's cover opens its song's album, as everywhere else (the row itself plays the song). */
    @Test
    public void topRowsCoverOpensItsAlbum() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        GenreMetaPagerFragment.startFragment(activity, "g02", "Rock");
        // The first-ranked Track is kept as an object because the row search below matches by
        // identity, not by id.
        final Track first = currentTab(activity, TrackRankResponse.class).result.lineRankList.get(0);
        final Fragment tab = find(activity.getSupportFragmentManager(), GenreMetaPagerFragment.class).getModelViewController().getCurrentTab();
        final RecyclerView rows = ((AbstractFragment) tab).getModelViewController().mRecyclerView;
        // Measuring and laying out the list at a tall size makes it create its row views, so
        // getChildAt can find the first row.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 20000);
        View cover = null;
        for (int i = 0; i < rows.getChildCount() && cover == null; i++) {
            // The == test needs the row's model tag to be the very Track object from the response,
            // which picks out the first-ranked row.
            if (rows.getChildAt(i).getTag(R.id.tag_model) == first) {
                cover = rows.getChildAt(i).findViewById(R.id.thumbnail_image);
            }
        }
        // The clock moves one second ahead so the app does not drop the click as too close to an
        // earlier tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        cover.performClick();
        // Idling runs the navigation, after which the last fragment must be an
        // AlbumDetailFragment. String.valueOf makes the failure message name whatever opened
        // instead.
        shadowOf(Looper.getMainLooper()).idle();
        final Fragment album = AppHelper.getLastFragment(activity);
        assertTrue(String.valueOf(album), album instanceof AlbumDetailFragment);
        // The album page must be opened for the clicked song's own album id.
        assertEquals(first.album.id, album.getArguments().getString(AlbumDetailFragment.PARAM_ALBUM_ID));
    }

    @Test
    public void themeLinkOpensTheThemesPlaylists() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        // A theme link is passed the id g05 and opens the same playlist screen as a genre link.
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=theme&item=g05"), false);
        GenrePopularPlaylistResponse linked = null;
        for (int i = 0; i < 100 && linked == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final GenrenEndPlaylistFragment page = find(activity.getSupportFragmentManager(), GenrenEndPlaylistFragment.class);
            linked = page == null ? null : (GenrePopularPlaylistResponse) page.getModelViewController().mDataHolder.get();
        }
        // The screen's genre object must report the THEME type and the name "Rainy Day", with pl02
        // before pl04.
        assertEquals(GenreType.THEME, linked.result.genre.getGenreType());
        assertEquals("Rainy Day", linked.result.genre.name);
        assertEquals(Arrays.asList("pl02", "pl04"), playlistIds(linked.result.getItemList()));
    }
}
