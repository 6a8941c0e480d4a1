package com.linecorp.linemusic.android.contents.artist;

import static com.linecorp.linemusic.android.contents.ScreenTestSupport.bind;
import static com.linecorp.linemusic.android.contents.ScreenTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.common.adapteritem.AlbumAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.ArtistAdapterItem;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.artist.ArtistListResponse;
import com.linecorp.linemusic.android.model.track.Track;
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
 * An artist's page: a "Songs" header over the artist's recent songs, and the artist's albums;
 * the artists like it under a title that opens their full list.
 */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Returns null while the controller has no adapter yet or holds no item of the given class,
     * which the callers' loops treat as not loaded yet. Otherwise it returns the data list of the
     * first matching item, even an empty one. The cast through AbstractAdapterItem is what reaches
     * that item's data holder.
     */
    private static List<? extends BaseModel> rowsOf(AbstractModelViewController<?> controller, Class<?> type) {
        if (controller.mRecyclerViewAdapter == null) {
            return null;
        }
        for (RecyclerViewAdapter.AdapterItem<?> item : controller.mRecyclerViewAdapter.getAdapterItems()) {
            if (type.isInstance(item)) {
                return ((com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem<?>) item).mAdapterDataHolder.getList();
            }
        }
        return null;
    }

    @Test
    public void artistPageShowsTheArtistsSongsUnderAHeaderAndItsAlbums() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final ArtistDetailFragment fragment = new ArtistDetailFragment();
        final Bundle args = new Bundle();
        args.putString("id", "ar01");
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its controller can be read on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        List<? extends BaseModel> songs = null;
        // Stops as soon as track rows exist or after 100 tries; on a timeout songs stays null and
        // the assertNotNull below reports it.
        for (int i = 0; i < 100 && songs == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            songs = rowsOf(controller, TrackAdapterItem.class);
        }
        assertNotNull(songs);

        // Row 0 is the songs header, marked by view type 13. Every later row is cast to Track and
        // must list ar01 among its artists. The track's title is the failure message, so a stray
        // song is named.
        assertEquals(13, songs.get(0).viewType);
        assertTrue(songs.size() > 1);
        for (BaseModel row : songs.subList(1, songs.size())) {
            boolean byArtist = false;
            for (Artist artist : ((Track) row).artistList) {
                // The |= keeps byArtist true once any artist matches, without leaving the loop
                // early.
                byArtist |= "ar01".equals(artist.id);
            }
            assertTrue(((Track) row).title, byArtist);
        }
        final List<? extends BaseModel> albums = rowsOf(controller, AlbumAdapterItem.class);
        assertNotNull(albums);
        assertFalse(albums.isEmpty());
    }

    @Test
    public void artistsLikeItOpenTheirFullList() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        // Navigates with the same linemusic URI an in-app link would use, then waits for the page
        // to be pushed.
        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=artist&item=ar01"), false);
        AbstractModelViewController<?> page = null;
        List<? extends BaseModel> like = null;
        // Each pass looks the fragment up again, since it may not exist on the first tries. page
        // keeps the last controller found, for the click step further down.
        for (int i = 0; i < 100 && like == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final ArtistDetailFragment fragment = find(activity.getSupportFragmentManager(), ArtistDetailFragment.class);
            page = fragment == null ? null : fragment.getModelViewController();
            like = page == null ? null : rowsOf(page, ArtistAdapterItem.class);
        }
        assertNotNull(like);
        // the title row, then the artists sharing a genre with Aoi Sora (Pop)
        assertTrue(like.get(0).isSeparator);
        assertEquals("ar03", ((Artist) like.get(1)).id);
        assertEquals("ar05", ((Artist) like.get(2)).id);

        // measure(0, 0) passes unspecified specs. The 20000-pixel-high layout lets the list bind
        // holders for all rows, not just a phone screen's worth, so
        // findViewHolderForAdapterPosition can reach the title row.
        final RecyclerView rows = page.mRecyclerView;
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 20000);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            final RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            // the title row (the page builds it anew each time it lists the rows)
            if (holder != null && holder.itemView.getTag(R.id.tag_model) instanceof Artist
                    && ((Artist) holder.itemView.getTag(R.id.tag_model)).isSeparator) {
                // Moves the simulated clock five seconds ahead of each click, so the app's check
                // against taps that come too close together does not drop it.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
                holder.itemView.performClick();
            }
        }
        ArtistListResponse list = null;
        // Waits for the full recommendation list screen to be pushed and loaded. Its ids must
        // equal the two similar artists shown inline on the page, in the same order.
        for (int i = 0; i < 100 && list == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final ArtistRecommendationListFragment fragment = find(activity.getSupportFragmentManager(), ArtistRecommendationListFragment.class);
            list = fragment == null ? null : (ArtistListResponse) fragment.getModelViewController().mDataHolder.get();
        }
        assertNotNull(list);
        final List<String> ids = new ArrayList<>();
        for (Artist artist : list.result.getItemList()) {
            ids.add(artist.id);
        }
        assertEquals(Arrays.asList("ar03", "ar05"), ids);
    }

    /** The header's button follows the artist: it turns selected and the server holds the artist among those the user follows. */
    @Test
    public void theHeadersButtonFollowsTheArtist() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u2." + System.currentTimeMillis(), "u2");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=artist&item=ar01"), false);
        AbstractModelViewController<?> page = null;
        // Loops until the page exists and its data holder is filled, or 100 tries run out.
        for (int i = 0; i < 100 && (page == null || page.mDataHolder.get() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final ArtistDetailFragment fragment = find(activity.getSupportFragmentManager(), ArtistDetailFragment.class);
            page = fragment == null ? null : fragment.getModelViewController();
        }
        // One more idle after the data lands lets the page apply it to its header before the
        // button is measured.
        shadowOf(Looper.getMainLooper()).idle();
        final View follow = activity.findViewById(R.id.decorator_button);
        // isShown needs the view and all its ancestors visible, and the height check proves it was
        // laid out. Before the click the button must not be selected.
        assertTrue(follow.isShown() && follow.getHeight() > 0);
        assertFalse(follow.isSelected());

        // the app drops a tap too soon after the last one (the other tests' taps count too)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        follow.performClick();
        // Polls the stub server's own record of user u2 rather than the screen. Only after the
        // server holds ar01 is the button's selected state checked.
        for (int i = 0; i < 100 && !StubServer.users().of("u2").followedArtists.contains("ar01"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StubServer.users().of("u2").followedArtists.contains("ar01"));
        assertTrue(follow.isSelected());
    }
}
