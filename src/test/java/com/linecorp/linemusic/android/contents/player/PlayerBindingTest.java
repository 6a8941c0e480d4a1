/*
 * Starts the main screen under Robolectric with the cache and playback services bindable, queues
 * tracks in list 0 of the TrackContainerManager singleton and makes the first one current. It then
 * pushes a hand-built PlaybackStatus through PlaybackUserInterfaceManager.flushAll as if the
 * service had reported it. The tests read the mini player and full player views: the drawables
 * each shows for a pause or resume state, the synced lyrics fetched from the stub server, and the
 * full player opened by a tap. The texts helper gathers the strings shown under a view for a given
 * id. After each test the stub server is stopped and the user signed out, so a test that signs in
 * leaves no session behind.
 */
package com.linecorp.linemusic.android.contents.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.contents.PlayerLayout;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The mini player and the full player of the main screen follow the state the playback service
 * reports and show the playing track.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerBindingTest {

    @After
    public void stopServerAndSignOut() {
        // Runs after every test, also those that never start the server or sign in.
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    private static Track track(String id) {
        // Gives a bare track whose title is "Title " plus its id, which is the text the title
        // checks expect.
        final Track track = new Track();
        track.id = id;
        track.title = "Title " + id;
        return track;
    }

    /** Creates the service and hands its binder to whoever binds it, as Android does. */
    private static void provide(Class<? extends Service> type) {
        final Application app = RuntimeEnvironment.getApplication();
        // The service is created once here, and the binder from this single onBind call is what
        // Robolectric hands to any bind of this component.
        final Service service = Robolectric.buildService(type).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent()));
    }

    private static int shownDrawable(ImageView view) {
        // Reads back, through Robolectric's shadow, the resource id the shown drawable was created
        // from, so it can be compared with R.drawable ids.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void miniAndFullPlayerFollowThePlaybackState() {
        provide(CacheService.class);
        provide(AbstractPlaybackService.DEFAULT_CLASS);

        final TrackContainerManager queue = TrackContainerManager.getInstance();
        final List<Track> tracks = new ArrayList<>();
        tracks.add(track("t1"));
        tracks.add(track("t2"));
        queue.addTrack(0, new PlaybackParam.Builder(new ListMetadataImpl("album", "al01")).setTrack(tracks).create());
        // Play index 0 gives the key reported as current in the status below.
        final String current = queue.getReferKeyFromPlayIndex(0, 0);
        queue.setCurrentReferKey(current);

        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Fragment fragment = null;
        // The last MiniPlayerFragment among the activity's fragments is kept.
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (each instanceof MiniPlayerFragment) {
                fragment = each;
            }
        }
        assertNotNull(fragment);
        final ImageView playStatus = (ImageView) fragment.getView().findViewById(R.id.mini_player_play_status);
        // The full player is built with the main screen, below its tab.
        final ImageView playButton = (ImageView) activity.findViewById(R.id.player_play_button);
        assertNotNull(playButton);

        // Let the screen connect to the service and show what it reports first.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        final PlaybackStatus status = new PlaybackStatus();
        status.referKey = current;
        // The count matches the two tracks queued above.
        status.playingListCount = 2;
        status.ableState = PlaybackStatus.ABLE_STATE_PAUSE;
        PlaybackUserInterfaceManager.getInstance().flushAll(status);
        // The icons are checked straight after flushAll, with no looper run in between.
        assertEquals(R.drawable.miniplayer_ic_pause, shownDrawable(playStatus));
        assertEquals(R.drawable.player_btn_pause, shownDrawable(playButton));
        // Both show the playing track's title.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only containment is checked here, as more than one view with this id can sit under the
        // mini player.
        assertTrue(texts(fragment.getView(), R.id.mini_player_track_title).contains("Title t1"));
        // For the full player, exactly one view in the whole window must carry the title id.
        assertEquals(Collections.singletonList("Title t1"), texts(activity.getWindow().getDecorView(), R.id.player_title));

        // The same status, changed only in its state, is flushed again, and both icons must turn.
        status.ableState = PlaybackStatus.ABLE_STATE_RESUME;
        PlaybackUserInterfaceManager.getInstance().flushAll(status);
        assertEquals(R.drawable.miniplayer_ic_play, shownDrawable(playStatus));
        assertEquals(R.drawable.player_btn_play, shownDrawable(playButton));
    }

    @Test
    public void lyricButtonShowsThePlayingTracksSyncedLyrics() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        // The first login argument ends in the current time, so it differs on each run.
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        provide(CacheService.class);
        provide(AbstractPlaybackService.DEFAULT_CLASS);

        final TrackContainerManager queue = TrackContainerManager.getInstance();
        final List<Track> tracks = new ArrayList<>();
        tracks.add(track("tr001"));
        // addedItemsFirstReferKey is the key of tr001, the only track added.
        final String current = queue.addTrack(0, new PlaybackParam.Builder(new ListMetadataImpl("album", "al01")).setTrack(tracks).create()).addedItemsFirstReferKey;
        queue.setCurrentReferKey(current);

        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final PlaybackStatus status = new PlaybackStatus();
        status.referKey = current;
        status.playingListCount = 1;
        status.ableState = PlaybackStatus.ABLE_STATE_PAUSE;
        PlaybackUserInterfaceManager.getInstance().flushAll(status);

        // The server's track says it has lyrics: the lyric button shows, and a tap opens them.
        final View lyricButton = activity.findViewById(R.id.player_lyric);
        final View lines = activity.findViewById(R.id.player_sync_lyric_recycler_view);
        // Polls at most 100 times, each a real 50 ms sleep plus 50 ms of looper time, so the
        // server's answer has about 5 s to make the button visible.
        for (int i = 0; i < 100 && lyricButton.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(View.VISIBLE, lyricButton.getVisibility());
        // The clock jumps 10 s so the click is not dropped as too soon after an earlier tap.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 10000);
        lyricButton.performClick();
        // Same bounded poll, now for the lyric lines to become visible.
        for (int i = 0; i < 100 && lines.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The full player stays closed here (it opens by a drag or an animation): lay the lines out.
        lines.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // Measured and laid out at 320 by 400, the recycler view has room to bind its rows, whose
        // texts are then read in order.
        lines.layout(0, 0, 320, 400);
        assertEquals(Arrays.asList("The wind walks in at night", "Knocking on the window light", "I leave the door open wide"),
                texts(lines, R.id.sync_lyric_text));
    }

    @Test
    public void tapOnTheMiniPlayerOpensTheFullPlayer() {
        provide(CacheService.class);
        provide(AbstractPlaybackService.DEFAULT_CLASS);
        final TrackContainerManager queue = TrackContainerManager.getInstance();
        // addedItemsFirstReferKey gives t3's key, which becomes current.
        final String current = queue.addTrack(0, new PlaybackParam.Builder(new ListMetadataImpl("album", "al01"))
                .setTrack(Collections.singletonList(track("t3"))).create()).addedItemsFirstReferKey;
        queue.setCurrentReferKey(current);

        final MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final PlaybackStatus status = new PlaybackStatus();
        status.referKey = current;
        status.playingListCount = 1;
        status.ableState = PlaybackStatus.ABLE_STATE_PAUSE;
        PlaybackUserInterfaceManager.getInstance().flushAll(status);
        final PlayerLayout main = (PlayerLayout) activity.findViewById(R.id.main_layout);
        // Before the tap only the mini player is up.
        assertFalse(main.isFullPlayerShowing());

        // The app drops a tap too soon after the last one (the other tests' taps count too).
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 60000);
        // The tap goes to the mini player's view pager.
        activity.findViewById(R.id.miniplayer_view_pager).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The player has risen over the tabs, screen high, and shows the playing track.
        assertTrue(main.isFullPlayerShowing());
        final View player = activity.findViewById(R.id.player_fragment_layout);
        // The full player's layout must be exactly as tall as the main layout.
        assertEquals(main.getHeight(), player.getHeight());
        assertEquals(Collections.singletonList("Title t3"), texts(player, R.id.player_title));
    }

    /** The texts shown by the views of this id (a text switcher shows its current child's). */
    private static List<String> texts(View view, int id) {
        // Walks the tree depth first, each view before its children, so texts come back in tree
        // order.
        final List<String> found = new ArrayList<>();
        if (view.getId() == id) {
            // For a TextSwitcher the current child's text is read; any other matching view must be
            // a TextView or the cast throws.
            final View shown = (view instanceof TextSwitcher) ? ((TextSwitcher) view).getCurrentView() : view;
            found.add(((TextView) shown).getText().toString());
        }
        // A matched view is still searched below, so nested views with the same id are found too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }
}
