package com.linecorp.linemusic.android.contents.album;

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
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.FragmentMoveHelper;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.album.AlbumListResponse;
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
 * An album's page lists its tracks in album order, and the albums like it under a title that
 * opens their full list.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    /**
     * Every test here starts the server, so every test ends by stopping it.
     */
    @After
    public void stopServer() {
        StubServer.stop();
    }

    /**
     * Returns the first track item whose data list is filled, or null while the adapter or its
     * data isn't there yet, so callers can poll it.
     */
    private static TrackAdapterItem<?> trackRows(AbstractModelViewController<?> controller) {
        if (controller.mRecyclerViewAdapter == null) {
            return null;
        }
        for (RecyclerViewAdapter.AdapterItem<?> item : controller.mRecyclerViewAdapter.getAdapterItems()) {
            if (item instanceof TrackAdapterItem && ((TrackAdapterItem<?>) item).mAdapterDataHolder.getList() != null) {
                return (TrackAdapterItem<?>) item;
            }
        }
        return null;
    }

    @Test
    public void albumPageListsItsTracksInOrder() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // Signs in as stub user u1. The time suffix makes the login key differ on each run.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final AlbumDetailFragment fragment = new AlbumDetailFragment();
        final Bundle args = new Bundle();
        args.putString(AlbumDetailFragment.PARAM_ALBUM_ID, "al01");
        fragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so its controller exists on the next
        // line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final AbstractModelViewController<?> controller = fragment.getModelViewController();

        TrackAdapterItem<?> rows = null;
        for (int i = 0; i < 100 && rows == null; i++) {
            // The sleep gives the load time to post its result, and the idle then runs it.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            rows = trackRows(controller);
        }
        assertNotNull(rows);

        final List<String> ids = new ArrayList<>();
        for (Object track : rows.mAdapterDataHolder.getList()) {
            ids.add(((Track) track).id);
        }
        // Album al01's four tracks, in album order.
        assertEquals(Arrays.asList("tr001", "tr002", "tr003", "tr004"), ids);
    }

    private static List<String> ids(List<?> albums) {
        final List<String> ids = new ArrayList<>();
        for (Object album : albums) {
            // The title row is an Album with no id, so it shows up here as null.
            ids.add(((Album) album).id);
        }
        return ids;
    }

    @Test
    public void albumsLikeItOpenTheirFullList() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        // The main screen binds these services, and registering them first lets setup() connect.
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=album&item=al05"), false);
        AbstractModelViewController<?> page = null;
        List<?> like = null;
        // Polls until an AlbumAdapterItem appears. If there are several, the last one found wins.
        for (int i = 0; i < 100 && like == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final AlbumDetailFragment fragment = find(activity.getSupportFragmentManager(), AlbumDetailFragment.class);
            page = fragment == null ? null : fragment.getModelViewController();
            if (page != null && page.mRecyclerViewAdapter != null) {
                for (RecyclerViewAdapter.AdapterItem<?> item : page.mRecyclerViewAdapter.getAdapterItems()) {
                    if (item instanceof AlbumAdapterItem) {
                        like = ((AlbumAdapterItem) item).mAdapterDataHolder.getList();
                    }
                }
            }
        }
        assertNotNull(like);
        // the title row, then the first albums of Mika Hoshino's genres (Pop, Electronic) but this one
        assertEquals(Arrays.asList(null, "al01", "al02", "al06", "al09", "al10"), ids(like));

        final RecyclerView rows = page.mRecyclerView;
        // A tall layout gives every row a view holder. findViewHolderForAdapterPosition returns
        // null for rows that were not laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 20000);
        for (int position = 0; position < rows.getAdapter().getItemCount(); position++) {
            final RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(position);
            // the title row (the page builds it anew each time it lists the rows)
            if (holder != null && holder.itemView.getTag(R.id.tag_model) instanceof Album
                    && ((Album) holder.itemView.getTag(R.id.tag_model)).isSeparator) {
                // Five seconds forward so the tap is not dropped as too soon after an earlier one.
                ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
                holder.itemView.performClick();
            }
        }
        AlbumListResponse list = null;
        for (int i = 0; i < 100 && list == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final AlbumRecommendationListFragment fragment = find(activity.getSupportFragmentManager(), AlbumRecommendationListFragment.class);
            // The full list's response sits in its controller's data holder and is null until it
            // loads.
            list = fragment == null ? null : (AlbumListResponse) fragment.getModelViewController().mDataHolder.get();
        }
        assertNotNull(list);
        // The full list holds seven albums, the five shown on the page plus al11 and al12.
        assertEquals(Arrays.asList("al01", "al02", "al06", "al09", "al10", "al11", "al12"), ids(list.result.getItemList()));
    }

    /** The header's heart favourites the album: it turns selected and the server holds the album among the user's favourites. */
    @Test
    public void theHeadersHeartFavouritesTheAlbum() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // A different stub user from the other tests, whose favourites the check below reads.
        UserManager.getInstance().updateLineLogin("local.u3." + System.currentTimeMillis(), "u3");
        bind(CacheService.class);
        bind(AbstractPlaybackService.DEFAULT_CLASS);
        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();

        FragmentMoveHelper.move(activity, Uri.parse("linemusic://open?target=album&item=al01"), false);
        AbstractModelViewController<?> page = null;
        // Waits until the page's data has loaded, not just until the fragment exists.
        for (int i = 0; i < 100 && (page == null || page.mDataHolder.get() == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            final AlbumDetailFragment fragment = find(activity.getSupportFragmentManager(), AlbumDetailFragment.class);
            page = fragment == null ? null : fragment.getModelViewController();
        }
        // One more idle so the header built from the loaded data is in place before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        final View heart = activity.findViewById(R.id.decorator_button);
        // A height above zero shows the header was laid out, not just inflated.
        assertTrue(heart.isShown() && heart.getHeight() > 0);
        assertFalse(heart.isSelected());

        // the app drops a tap too soon after the last one (the other tests' taps count too)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        heart.performClick();
        // Polls the stub server's state directly, so the loop ends as soon as the request has been
        // handled.
        for (int i = 0; i < 100 && !StubServer.users().of("u3").favoriteAlbums.contains("al01"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(StubServer.users().of("u3").favoriteAlbums.contains("al01"));
        // Checked after the server holds the album, so the heart's state follows a completed
        // request.
        assertTrue(heart.isSelected());
    }
}
