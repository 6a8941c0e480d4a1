/*
 * Builds an ItemOfflineDownloadLayout inside a fragment that is attached to an activity, then
 * binds it to tracks in three download states. Each time it checks the status text and the
 * progress bar. track fills just enough of a Track to bind: id, title, an empty album, the status,
 * and progress of current out of max. The single test rebinds the same row for DOWNLOADING,
 * WAITING and ERROR, and each must show the waiting string with a determinate bar at 30.
 */
package com.linecorp.linemusic.android.contents.view.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Download state: a row of the download queue shows a queued song as waiting (also while the
 * downloader has not started, or after an error), with a stopped progress bar.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemOfflineDownloadLayoutTest {

    private FragmentActivity activity;
    private ItemOfflineDownloadLayout row;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();
        // newInstance takes the hosting fragment, so the fragment is committed to the activity
        // first.
        row = ItemOfflineDownloadLayout.newInstance(fragment, new FrameLayout(activity));
    }

    /**
     * The progress values go onto the track, and the binding reads them from there.
     */
    private Track track(CacheServiceUIManager.DownloadStatus status, int current, int max) {
        Track track = new Track();
        track.id = "t1";
        track.title = "Song";
        track.album = new Album();
        track.setDownloadStatus(status);
        track.setProgressCurrent(current);
        track.setProgressMax(max);
        return track;
    }

    @Test
    public void queuedSongsWaitUntilTheDownloaderRuns() {
        TextView status = (TextView) row.getItemView().findViewById(R.id.status);
        ProgressBar progress = (ProgressBar) row.getItemView().findViewById(R.id.progress);

        // The same row is rebound for each status, so a state left behind by an earlier binding
        // would also show up here.
        for (CacheServiceUIManager.DownloadStatus queued : new CacheServiceUIManager.DownloadStatus[]{
                CacheServiceUIManager.DownloadStatus.DOWNLOADING,
                CacheServiceUIManager.DownloadStatus.WAITING,
                CacheServiceUIManager.DownloadStatus.ERROR}) {
            row.onBindView(track(queued, 30, 100), 0, 0);

            assertEquals(activity.getString(R.string.offline_music_waiting), status.getText().toString());
            // The bar must not be indeterminate, so it keeps showing a stopped 30 of 100 rather
            // than an animation.
            assertFalse(progress.isIndeterminate());
            assertEquals(30, progress.getProgress());
        }
    }
}
