package com.linecorp.linemusic.android.contents.share;

import static org.junit.Assert.assertEquals;

import android.app.Service;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheService;
import com.linecorp.linemusic.android.helper.IntentHelper;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.share.LineMessageType;
import com.linecorp.linemusic.android.model.share.ShareParameter;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.playback.service.AbstractPlaybackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
