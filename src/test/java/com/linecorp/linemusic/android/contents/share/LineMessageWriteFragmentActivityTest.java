package com.linecorp.linemusic.android.contents.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;
import com.linecorp.linemusic.android.util.EventUtils;
import com.linecorp.linemusic.stub.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BiConsumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing a song on the timeline: the share dialog starts the message-write screen, which shows
 * the song and asks for a message.
 */
@RunWith(RobolectricTestRunner.class)
public class LineMessageWriteFragmentActivityTest {

    /**
     * Android creates the services the screens bind to (playback, cache); Robolectric needs them
     * handed in.
     */
    private static void provideService(Class<? extends Service> type, Intent intent) {
        Service service = Robolectric.buildService(type, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), service.onBind(intent));
    }

    @After
    public void stopServerAndSignOut() {
        StubServer.stop();
        UserManager.getInstance().ejectUser();
    }

    /** The share screen that {@code start} opens for the song, started the way its caller starts it. */
    private static <T extends Activity> T screenFor(Track track, Class<T> screenClass,
                                                    BiConsumer<FragmentActivity, ShareParameter> start) {
        ShareParameter parameter = new ShareParameter();
        parameter.trackList.add(track);
        provideService(AbstractPlaybackService.DEFAULT_CLASS, IntentHelper.buildExplicit(AbstractPlaybackService.DEFAULT_CLASS));
        provideService(CacheService.class, IntentHelper.buildExplicit(CacheService.getComponentName()));
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        start.accept(caller, parameter);
        Intent started = shadowOf(caller).getNextStartedActivity();
        T screen = Robolectric.buildActivity(screenClass, started).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The write screen of a timeline share for the song, started the way the share dialog starts it. */
    private static LineMessageWriteFragmentActivity writerFor(Track track) {
        return screenFor(track, LineMessageWriteFragmentActivity.class, (caller, parameter) ->
                LineMessageWriteFragmentActivity.startActivityForResult(caller, parameter, LineMessageType.TIME_LINE));
    }

    /** The timeline share screen in its own activity. */
    private static LineTimelineFragmentActivity timelineScreenFor(Track track) {
        return screenFor(track, LineTimelineFragmentActivity.class, LineTimelineFragmentActivity::startActivityForResult);
    }

    /** Sending the message shares the song on the timeline through the server, and the screen closes with OK. */
    @Test
    public void sendingSharesTheSongAndClosesTheScreen() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        Track track = new Track();
        track.id = "tr001";
        track.title = "Wind Night";
        track.album = new Album();
        LineMessageWriteFragmentActivity writer = writerFor(track);

        ((EditText) writer.findViewById(R.id.edit_text)).setText("Listen to this");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        writer.findViewById(R.id.toolbar_right_text_btn).performClick();
        for (int i = 0; i < 200 && !writer.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(writer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(writer).getResultCode());
    }

    /** Sending from the timeline share activity shares the song too, and that screen closes with OK. */
    @Test
    public void sendingFromTheTimelineActivitySharesTheSong() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
        UserManager.getInstance().updateLineLogin("local.u1." + System.currentTimeMillis(), "u1");
        Track track = new Track();
        track.id = "tr001";
        track.title = "Wind Night";
        track.album = new Album();
        LineTimelineFragmentActivity screen = timelineScreenFor(track);

        ((EditText) screen.findViewById(R.id.edit_text)).setText("Listen to this");
        // the tap guard keeps the last tap's time across this class's tests, whose clocks start
        // anew: wait until it takes a tap again
        while (EventUtils.isAbuseRequest()) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        screen.findViewById(R.id.toolbar_right_text_btn).performClick();
        for (int i = 0; i < 200 && !screen.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** The timeline share activity loads the song's thumbnail too: the image loader keeps its request on the view. */
    @Test
    public void timelineActivityLoadsTheSongThumbnail() {
        Track track = new Track();
        track.id = "t1";
        track.title = "Road trip";
        track.album = new Album();
        LineTimelineFragmentActivity screen = timelineScreenFor(track);

        assertNotNull(((ImageView) screen.findViewById(R.id.thumbnail_image)).getTag());
    }

    @Test
    public void timelineShareOpensTheWriteScreenForTheSong() {
        Track track = new Track();
        track.id = "t1";
        track.title = "Road trip";
        track.album = new Album();
        ShareParameter parameter = new ShareParameter();
        parameter.trackList.add(track);

        provideService(AbstractPlaybackService.DEFAULT_CLASS, IntentHelper.buildExplicit(AbstractPlaybackService.DEFAULT_CLASS));
        provideService(CacheService.class, IntentHelper.buildExplicit(CacheService.getComponentName()));
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LineMessageWriteFragmentActivity.startActivityForResult(caller, parameter, LineMessageType.TIME_LINE);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals(LineMessageWriteFragmentActivity.class.getName(), started.getComponent().getClassName());

        LineMessageWriteFragmentActivity writer = Robolectric.buildActivity(LineMessageWriteFragmentActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(writer.getString(R.string.share_timeline_title),
                ((TextView) writer.findViewById(R.id.toolbar_title_text)).getText().toString());
        assertEquals("Road trip", ((TextView) writer.findViewById(R.id.title_text)).getText().toString());
        assertEquals(writer.getString(R.string.share_timeline_input_content),
                ((EditText) writer.findViewById(R.id.edit_text)).getHint().toString());
    }
}
