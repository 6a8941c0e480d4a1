package com.linecorp.linemusic.android.contents.offline;

import static org.junit.Assert.assertEquals;

import com.linecorp.linemusic.android.cache.CacheState;
import com.linecorp.linemusic.android.contents.offline.OfflineDownloadManager.DownloadStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Offline download state: the status a download row shows is read back from the cache state the
 * download queue stores. The app's MusicApplication does not start yet, so the plain Application
 * runs these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfflineDownloadStatusTest {

    @Test
    public void storedStatusReadsBackAsTheSameStatus() {
        for (DownloadStatus status : new DownloadStatus[]{DownloadStatus.DOWNLOADING, DownloadStatus.WAITING, DownloadStatus.DOWNLOADED}) {
            assertEquals(status, DownloadStatus.convertToDownloadStatus(DownloadStatus.convertToCacheStatus(status)));
        }
    }

    @Test
    public void canceledAndPreparedItemsWaitAndDownloadingWins() {
        assertEquals(DownloadStatus.WAITING, DownloadStatus.convertToDownloadStatus(CacheState.FLAG_CANCELED_STATE));
        assertEquals(DownloadStatus.WAITING, DownloadStatus.convertToDownloadStatus(CacheState.FLAG_PREPARED_STATE));
        assertEquals(DownloadStatus.DOWNLOADING,
                DownloadStatus.convertToDownloadStatus(CacheState.FLAG_DOWNLOADING_STATE | CacheState.FLAG_PREPARED_STATE));
        assertEquals(DownloadStatus.DOWNLOADED, DownloadStatus.convertToDownloadStatus(CacheState.FLAG_NORMAL_STATE));
    }
}
