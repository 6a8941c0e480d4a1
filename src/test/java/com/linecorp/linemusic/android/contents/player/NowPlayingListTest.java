/*
 * Drives the now-playing list fragment under Robolectric and checks that edits made through it
 * change list 0 of the TrackContainerManager singleton. Before each test the cache and playback
 * services are made bindable and list 0 is emptied and refilled with t1 to t4. t1 is made current,
 * then the fragment is attached and the main looper run for a second. The order helper reads list
 * 0 back as track ids, in play order or in base order, so each test compares a whole order at
 * once.
 */
package com.linecorp.linemusic.android.contents.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The now-playing list edits the play queue: a dragged row moves its track, a removed row takes
 * its track out (the current one hands over to the next), and the shuffle button reorders play.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingListTest {

    /**
     * The process-wide queue singleton; its contents outlive a test, which is why setup empties
     * list 0 first.
     */
    private TrackContainerManager queue;
    private NowPlayingListFragment fragment;

    @Before
    public void openTheList() {
        final Application app = RuntimeEnvironment.getApplication();
        // For each service class, the binder of a freshly created instance is registered under its
        // component name, so the fragment's bindService calls reach it.
        for (Class<? extends Service> type : Arrays.asList(CacheService.class, AbstractPlaybackService.DEFAULT_CLASS)) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    Robolectric.buildService(type).create().get().onBind(new Intent()));
        }
        queue = TrackContainerManager.getInstance();
        // Without this, tracks from earlier tests would stay and the size of four checked below
        // would not hold.
        queue.removeAll(0);
        final List<Track> tracks = new ArrayList<>();
        for (String id : new String[]{"t1", "t2", "t3", "t4"}) {
            final Track track = new Track();
            track.id = id;
            track.title = "Title " + id;
            tracks.add(track);
        }
        queue.addTrack(0, new PlaybackParam.Builder(new ListMetadataImpl("album", "al01")).setTrack(tracks).create());
        // The key at play index 0 is t1's, as nothing is shuffled yet.
        queue.setCurrentReferKey(queue.getReferKeyFromPlayIndex(0, 0));

        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new NowPlayingListFragment();
        // commitNow attaches the fragment at once, so its view exists; the idle then runs the work
        // it posted.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Maps each index 0..size-1 to a refer key, by play index when playOrder is true and by base
     * index otherwise, then to that track's id; unshuffled, both give t1, t2, t3, t4.
     */
    private List<String> order(boolean playOrder) {
        final List<String> ids = new ArrayList<>();
        for (int i = 0; i < queue.size(0); i++) {
            ids.add(queue.getTrack(0, playOrder ? queue.getReferKeyFromPlayIndex(0, i) : queue.getReferKeyFromBaseIndex(0, i)).id);
        }
        return ids;
    }

    @Test
    public void draggedRowMovesItsTrackAndRemovedCurrentRowHandsOverToTheNext() {
        NowPlayingListAdapterItem rows = null;
        // If more than one adapter item matched, the last one found is kept.
        for (RecyclerViewAdapter.AdapterItem<?> item : fragment.getModelViewController().mRecyclerViewAdapter.getAdapterItems()) {
            if (item instanceof NowPlayingListAdapterItem) {
                rows = (NowPlayingListAdapterItem) item;
            }
        }
        assertNotNull(rows);
        assertEquals(4, rows.getItemList().size());

        // t1 dragged down past t2
        rows.moveItem(0, 1);
        rows.finishMoveItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Moving row 0 to row 1 swaps t1 and t2 in play order.
        assertEquals(Arrays.asList("t2", "t1", "t3", "t4"), order(true));

        // the playing t1 swiped away: t3, next in play order, becomes current
        rows.removeItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("t2", "t3", "t4"), order(true));
        assertEquals("t3", queue.getTrack(0, queue.getCurrentReferKey()).id);
    }

    @Test
    public void shuffleButtonShufflesThePlayOrderAndRestoresIt() {
        // The clock jumps 5 s before each click so the click is not dropped as too soon after an
        // earlier tap.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);
        fragment.getView().findViewById(R.id.shuffle_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, queue.getShuffleMode(0));
        final List<String> shuffled = new ArrayList<>(order(true));
        // The shuffled play order is not fixed, so it is sorted and only checked to hold the same
        // four tracks.
        shuffled.sort(null);
        assertEquals(Arrays.asList("t1", "t2", "t3", "t4"), shuffled);
        // Shuffling leaves the base order as the tracks were added.
        assertEquals(Arrays.asList("t1", "t2", "t3", "t4"), order(false));

        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);
        fragment.getView().findViewById(R.id.shuffle_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, queue.getShuffleMode(0));
        // The second click turns shuffle off, and play order matches base order again.
        assertEquals(Arrays.asList("t1", "t2", "t3", "t4"), order(true));
    }
}
