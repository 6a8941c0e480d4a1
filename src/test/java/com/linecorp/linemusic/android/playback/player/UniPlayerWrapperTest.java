/*
 * Plays a URI for a file that does not exist through UniPlayerWrapper and checks that the listener
 * reports an error and never reports prepared. Each callback of interest appends a tag to one
 * list. The test polls that list while it advances the main looper, then releases the player and
 * asserts on the list.
 */
package com.linecorp.linemusic.android.playback.player;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The player built on the served ExoPlayer loads a source and reports what becomes of it.
 */
@RunWith(RobolectricTestRunner.class)
public class UniPlayerWrapperTest {

    @Test
    public void missingSourceIsReportedAsAPlayerError() throws Exception {
        final List<String> events = new ArrayList<>();
        final UniPlayerWrapper player = new UniPlayerWrapper(RuntimeEnvironment.getApplication());
        player.setOnPlaybackStateListener(new OnPlaybackStateListener() {
            public void onSeekComplete() { events.add("seek"); }
            public void onPrepared() { events.add("prepared"); }
            public void onAvailableState(int ableState) { events.add("state"); }
            public void onBufferingUpdate(int percent) { }
            public void onDownloadUpdate(int percent) { }
            public void onPositionUpdate(int position) { }
            public void onPlayerError(int code, String message) { events.add("error"); }
            public void onCompletion() { events.add("completion"); }
        });

        final File missing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.mp3");
        // The file under the cache directory is never created, so the load has to fail.
        player.play(missing.toURI().toString(), null);

        // ExoPlayer retries a failed load after growing delays before it gives up.
        for (int i = 0; i < 200 && !events.contains("error"); i++) {
            // The real sleep lets the player's own threads run. idleFor then moves the paused main
            // looper's clock 500 ms ahead, so retry delays elapse and posted callbacks run. There
            // are at most 200 rounds.
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Released before the asserts, so a failing assertion still leaves the player released.
        player.release();

        // The list is the failure message, so a failed run shows which callbacks arrived.
        assertTrue(events.toString(), events.contains("error"));
        assertTrue(events.toString(), !events.contains("prepared"));
    }
}
