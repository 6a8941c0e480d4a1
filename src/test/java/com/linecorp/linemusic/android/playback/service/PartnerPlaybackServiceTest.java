package com.linecorp.linemusic.android.playback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.contents.album.AlbumDetailFragment;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;
import com.linecorp.linemusic.android.playback.aidl.data.PlaybackStatus;
import com.linecorp.linemusic.stub.server.StubServer;
import com.linecorp.linemusic.stub.server.Users;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The playback service starts, the UI's manager binds it and gets its status back, playback needs
 * a signed-in user, the repeat command sets which track follows, and a track tapped on a screen
 * plays the server's stream and sends its play log.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerPlaybackServiceTest {

    /**
     * Each test starts with no stub server running and no signed-in user.
     */
    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    @Test
    public void uiManagerBindsTheServiceAndReceivesItsStatus() {
        final Application app = RuntimeEnvironment.getApplication();
        // The service is created but not started; the binder from its onBind is registered for
        // DEFAULT_CLASS, so the manager's bind to that component gets this binder.
        final ServiceController<PartnerPlaybackService> controller = Robolectric.buildService(PartnerPlaybackService.class).create();
        final IBinder binder = controller.get().onBind(new Intent());
        assertNotNull(binder);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AbstractPlaybackService.DEFAULT_CLASS), binder);

        final List<String> events = new ArrayList<>();
        final PlaybackUserInterfaceManager manager = PlaybackUserInterfaceManager.getInstance();
        manager.addOnPlaybackUpdateListener(new SimpleOnPlaybackUpdateListener() {
            @Override
            public void onConnected(boolean connected) {
                events.add("connected " + connected);
            }

            @Override
            public void onUpdateState(int state) {
                events.add("state");
            }
        });

        // update starts the bind; idling the main looper delivers the connection and the first
        // state.
        manager.update(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.toString(), events.contains("connected true"));
        assertTrue(events.toString(), events.contains("state"));
        assertNotNull(manager.getCurrentStatus());

        // Unbinding and destroying the service leaves the next test to bind afresh.
        manager.unbind();
        controller.destroy();
    }

    @Test
    public void playCommandWithoutSignInReportsTheLoginError() {
        final Application app = RuntimeEnvironment.getApplication();
        final ServiceController<PartnerPlaybackService> controller = Robolectric.buildService(PartnerPlaybackService.class).create();
        // The manager must be bound before the command, or the error would have no listener to
        // reach.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AbstractPlaybackService.DEFAULT_CLASS),
                controller.get().onBind(new Intent()));

        final List<String> errors = new ArrayList<>();
        final PlaybackUserInterfaceManager manager = PlaybackUserInterfaceManager.getInstance();
        manager.addOnPlaybackUpdateListener(new SimpleOnPlaybackUpdateListener() {
            @Override
            public void onError(int what, String type, String detail) {
                errors.add(what + " " + detail);
            }
        });
        manager.update(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The play/pause key of the notification or a headset, as the service receives it.
        controller.withIntent(new Intent(app, PartnerPlaybackService.class)
                .setAction(Constants.ACTION_PLAYBACK_PERFORM).putExtra("forceExecute", true)).startCommand(0, 1);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Exactly one error, code 4, whose detail is the widget's sign-in text.
        assertEquals(Collections.singletonList("4 " + app.getString(R.string.widget_login)), errors);

        manager.unbind();
        controller.destroy();
    }

    @Test
    public void repeatCommandCyclesTheRepeatModeThatPicksTheTrackAfterTheCurrentOne() {
        final Application app = RuntimeEnvironment.getApplication();
        final ServiceController<PartnerPlaybackService> controller = Robolectric.buildService(PartnerPlaybackService.class).create();

        // The queue is filled directly; the current track is the last of two, and repeat starts
        // from 0.
        final TrackContainerManager queue = TrackContainerManager.getInstance();
        final List<Track> tracks = new ArrayList<>();
        for (String id : new String[]{"t1", "t2"}) {
            final Track track = new Track();
            track.id = id;
            tracks.add(track);
        }
        queue.addTrack(0, new PlaybackParam.Builder(new ListMetadataImpl("album", "al01")).setTrack(tracks).create());
        final String first = queue.getReferKeyFromPlayIndex(0, 0);
        final String last = queue.getReferKeyFromPlayIndex(0, 1);
        queue.setCurrentReferKey(last);
        queue.setRepeat(0);

        // The repeat button of the full player, the widget or the notification, as the service
        // receives it: no repeat -> repeat all -> repeat one -> no repeat.
        final Intent repeat = new Intent(app, PartnerPlaybackService.class)
                .setAction(Constants.ACTION_PLAYBACK_REPEAT).putExtra("forceExecute", true);
        // With no repeat there is nothing after the last track.
        assertNull(queue.choose());

        // Each start gets a new start id: 1, 2, then 3.
        controller.withIntent(repeat).startCommand(0, 1);
        assertEquals(1, queue.getRepeatMode(0));
        // Repeat all wraps from the last track to the first.
        assertEquals(first, queue.choose());

        controller.withIntent(repeat).startCommand(0, 2);
        assertEquals(2, queue.getRepeatMode(0));
        // Repeat one picks the current track again.
        assertEquals(last, queue.choose());

        controller.withIntent(repeat).startCommand(0, 3);
        assertEquals(0, queue.getRepeatMode(0));

        controller.destroy();
    }

    /**
     * Depth-first search of the view tree for the first TextView whose whole text equals the given
     * text; null if none.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The real sleep gives the app's background threads time, then the main looper catches up by
     * the same amount.
     */
    private static void settle(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The player and the app's other threads go on for a while, then the main thread catches up. */
    private static void play(long millis, long realMillis) throws InterruptedException {
        // Moving the clock brings due the main-thread work posted with delays.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        Thread.sleep(realMillis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedAlbumTrackPlaysTheServersStreamAndSendsItsPlayLog() throws Exception {
        // The play log is kept in a file the app encrypts with a PBKDF2 key that it reads by
        // reflection: on Android that key is BouncyCastle's, a public class; the JVM's own provider
        // hands back one that reflection may not call. BouncyCastle first, as on a device.
        final Provider bouncyCastle = Security.getProvider("BC");
        // insertProviderAt does nothing when the provider is already installed, so it is removed
        // first.
        Security.removeProvider("BC");
        Security.insertProviderAt(bouncyCastle, 1);

        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        final Application app = RuntimeEnvironment.getApplication();
        // Both the cache service and the playback service are bound by the app here, so both
        // binders are registered before the screen opens.
        for (Class<? extends Service> type : Arrays.asList(CacheService.class, AbstractPlaybackService.DEFAULT_CLASS)) {
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                    Robolectric.buildService(type).create().get().onBind(new Intent()));
        }

        final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        final Bundle args = new Bundle();
        args.putString(AlbumDetailFragment.PARAM_ALBUM_ID, "al01");
        final AlbumDetailFragment fragment = new AlbumDetailFragment();
        fragment.setArguments(args);
        // commitNow runs the fragment's view creation at once, so getView is not null in the loop
        // below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        View row = null;
        // Up to 100 rounds of 50 ms for the album's tracks to load from the stub server and show
        // the row.
        for (int i = 0; i < 100 && row == null; i++) {
            settle(50);
            row = findText(fragment.getView(), "Rain City");
        }
        assertNotNull(row);
        // The text view itself is not clickable; the click is handled by an ancestor, so walk up
        // to the first clickable view.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        // Each track's duration as the player learns it: the stand-in's track plays through at
        // once, and the next album track follows.
        final PlaybackUserInterfaceManager manager = PlaybackUserInterfaceManager.getInstance();
        final List<String> durations = new CopyOnWriteArrayList<>();
        manager.addOnPlaybackUpdateListener(new SimpleOnPlaybackUpdateListener() {
            @Override
            public void onDuration(int duration) {
                final PlaybackStatus status = manager.getCurrentStatus();
                // Skips updates with no track or a zero duration, so entries read as "<musicId>
                // <duration>", e.g. "tr002 10000".
                if (status.simpleTrack != null && duration != 0) {
                    durations.add(status.simpleTrack.musicId + " " + duration);
                }
            }
        });
        // The wall clock is set 5000 ms past uptime before the tap.
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 5000);
        row.performClick();

        // The service asks the server for the play info and the player loads the stream it names.
        for (int i = 0; i < 200 && !durations.contains("tr002 10000"); i++) {
            // Up to 200 rounds of 50 ms clock and 50 ms real time, about 10 s of each.
            play(50, 50);
        }
        assertTrue(durations.toString(), durations.contains("tr002 10000"));
        // The user has no ticket: the app is told that one is required.
        boolean ticketRequired = false;
        for (Intent broadcast : shadowOf(app).getBroadcastIntents()) {
            // Any ACTION_IPC broadcast with opcode 11 counts; a broadcast without an opcode reads
            // as 0 and never matches.
            ticketRequired |= Constants.ACTION_IPC.equals(broadcast.getAction()) && broadcast.getIntExtra("opcode", 0) == 11;
        }
        assertTrue(ticketRequired);

        // Played to its end, the tapped track's play log reaches the server (a later album track's
        // log may come first). The app takes the play time from the position its timer reads each
        // second, and the stand-in's stream reaches the player at once: the timer reads it before
        // the main thread hears of the end.
        final Users.State user = StubServer.users().of("u1");
        List<String> history = Collections.emptyList();
        for (int i = 0; i < 40 && !history.contains("tr002"); i++) {
            // Each round moves the clock 200 ms and waits 1500 ms of real time: at most 8 s of
            // clock and 60 s of real time over 40 rounds.
            play(200, 1500);
            // The history is copied while holding the user's lock, so it is not read while the
            // server appends to it.
            synchronized (user) {
                history = new ArrayList<>(user.history);
            }
        }
        assertTrue(history.toString(), history.contains("tr002"));

        manager.unbind();
    }
}
