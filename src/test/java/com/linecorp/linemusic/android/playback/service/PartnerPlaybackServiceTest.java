package com.linecorp.linemusic.android.playback.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.Constants;
import com.linecorp.linemusic.android.io.playback.PlaybackParam;
import com.linecorp.linemusic.android.model.ListMetadataImpl;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.TrackContainerManager;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;
import com.linecorp.linemusic.android.playback.aidl.SimpleOnPlaybackUpdateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The playback service starts, the UI's manager binds it and gets its status back, playback needs
 * a signed-in user, and the repeat command sets which track follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerPlaybackServiceTest {

    @Test
    public void uiManagerBindsTheServiceAndReceivesItsStatus() {
        final Application app = RuntimeEnvironment.getApplication();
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

        manager.update(0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.toString(), events.contains("connected true"));
        assertTrue(events.toString(), events.contains("state"));
        assertNotNull(manager.getCurrentStatus());

        manager.unbind();
        controller.destroy();
    }

    @Test
    public void playCommandWithoutSignInReportsTheLoginError() {
        final Application app = RuntimeEnvironment.getApplication();
        final ServiceController<PartnerPlaybackService> controller = Robolectric.buildService(PartnerPlaybackService.class).create();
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

        assertEquals(Collections.singletonList("4 " + app.getString(R.string.widget_login)), errors);

        manager.unbind();
        controller.destroy();
    }

    @Test
    public void repeatCommandCyclesTheRepeatModeThatPicksTheTrackAfterTheCurrentOne() {
        final Application app = RuntimeEnvironment.getApplication();
        final ServiceController<PartnerPlaybackService> controller = Robolectric.buildService(PartnerPlaybackService.class).create();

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
        assertNull(queue.choose());

        controller.withIntent(repeat).startCommand(0, 1);
        assertEquals(1, queue.getRepeatMode(0));
        assertEquals(first, queue.choose());

        controller.withIntent(repeat).startCommand(0, 2);
        assertEquals(2, queue.getRepeatMode(0));
        assertEquals(last, queue.choose());

        controller.withIntent(repeat).startCommand(0, 3);
        assertEquals(0, queue.getRepeatMode(0));

        controller.destroy();
    }
}
