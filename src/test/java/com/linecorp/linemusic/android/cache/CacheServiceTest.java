/*
 * Puts rows into the cache database, then runs CacheHelper commands through the bound
 * CacheService. The Result listener records each command's result or failure.
 */
package com.linecorp.linemusic.android.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.cache.database.CacheDatabaseAdapter;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.track.Track;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.EOFException;
import java.util.Arrays;
import java.util.List;

/**
 * A screen asks for the offline tracks through CacheHelper: the command goes through
 * CacheServiceUIManager to the bound CacheService, which reads the cache database and hands the
 * page back to the screen's listener. (The service's binder is handed to bindService as Android
 * would.)
 */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {

    @Before
    public void startAndBindTheService() {

        // The service is created directly, and its binder is registered with the shadow
        // application so that a later bindService to CacheService's component gets this binder.
        final CacheService service = Robolectric.buildService(CacheService.class).create().get();
        final IBinder binder = service.onBind(new Intent());
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(CacheService.getComponentName(), binder);
    }

    /**
     * Listener that records the last result, the failure and whether onFinally has run; each
     * override calls super first.
     */
    static final class Result<T> extends SimpleOnResultListener<T> {
        T result;
        Exception exception;
        boolean finished;

        @Override
        public void onResult(DataParam param, T result) {
            super.onResult(param, result);
            this.result = result;
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception e) {
            super.onFail(param, e);
            this.exception = e;
        }

        @Override
        public void onFinally(DataParam param) {
            super.onFinally(param);
            finished = true;
        }

        /**
         * Waits for the command: up to 500 rounds of draining the main looper and sleeping 10 ms,
         * about 5 seconds. It fails unless onFinally ran in that time.
         */
        Result<T> await() throws InterruptedException {
            for (int i = 0; i < 500 && !finished; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("the cache command did not finish", finished);
            return this;
        }
    }

    private static Track track(String id, String title) {
        final Track track = new Track();
        track.id = id;
        track.title = title;
        track.album = new Album();
        track.album.id = "a1";
        return track;
    }

    @Test
    public void offlineTracksReachTheScreenThroughTheService() throws Exception {
        final Result<List<Object>> inserted = new Result<>();
        // Three tracks, all on album a1, are inserted in one call, and the test waits for the
        // insert before querying.
        new CacheDatabaseAdapter().insertOrUpdateTrack(
                Arrays.asList(track("t1", "Blue"), track("t2", "Green"), track("t3", "Red")), null, inserted, null);
        assertNull(inserted.await().exception);

        final Result<MoreList<Track>> page = new Result<>();
        // Asks for tracks in either the normal or the prepared state by OR-ing the two flags, in
        // alphabetical order.
        CacheHelper.getTrack(CacheState.FLAG_NORMAL_STATE | CacheState.FLAG_PREPARED_STATE, null,
                CacheCommand.OrderType.ALPHABET, page);
        page.await();

        assertNull(page.exception);
        assertEquals(3, page.result.getItemList().size());
        // Ordered alphabetically, Blue, Green and Red put "Blue" first.
        assertEquals("Blue", page.result.getItemList().get(0).title);
        // All three rows arrive in one page, so the total is 3 and there is no further page.
        assertEquals(3, page.result.totalCount);
        assertFalse(page.result.hasMore());
    }

    @Test
    public void blockingTracksFinishesTheCommand() throws Exception {
        final Result<List<Void>> blocked = new Result<>();
        // Blocking a single track id must finish without a failure.
        CacheHelper.transformToBlockedTrack(null, Arrays.asList("t1"), blocked);
        blocked.await();

        assertNull(blocked.exception);
    }

    @Test
    public void stoppingWhenNothingDownloadsFailsWithEndOfQueue() throws Exception {
        final Result<List<Void>> stopped = new Result<>();
        // Stopping downloads when none is running ends in an EOFException passed to onFail.
        CacheHelper.stopDownload(null, stopped);
        stopped.await();

        assertTrue(stopped.exception instanceof EOFException);
    }
}
