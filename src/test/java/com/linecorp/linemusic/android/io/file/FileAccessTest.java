/*
 * Round-trips the recent search list through SearchHistoryHelper, which stores and restores it
 * through FileAccess and reports through a listener. The test waits for that listener by driving
 * the main looper. Storing must finish before restoring starts, because the restore reads what the
 * store wrote. Each call gets its own Result, so neither sees the other's fields.
 */
package com.linecorp.linemusic.android.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.helper.SearchHistoryHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.search.Search;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recent searches are written to and read back from a file through FileAccess.
 */
@RunWith(RobolectricTestRunner.class)
public class FileAccessTest {

    /**
     * Records the last result or exception and whether onFinally ran. await polls finished, so a
     * call that fails still ends the wait, with its exception kept for the assertion.
     */
    static final class Result extends SimpleOnResultListener<Object> {
        Object result;
        Exception exception;
        boolean finished;

        @Override
        public void onResult(DataParam param, Object result) {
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
         * Polls up to 500 times, idling the main looper so posted callbacks run and sleeping 10 ms
         * between rounds. That is about five seconds at most, after which the assertion fails
         * instead of the test hanging.
         */
        Result await() throws InterruptedException {
            for (int i = 0; i < 500 && !finished; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("the file access did not finish", finished);
            return this;
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void storedSearchHistoryIsRestored() throws Exception {
        final Result stored = new Result();
        // Two entries in a known order. After the restore the second one is checked, to show that
        // the order is kept.
        SearchHistoryHelper.storeHistory(new ArrayList<>(Arrays.asList(new Search("blue"), new Search("green"))), stored);
        assertNull(stored.await().exception);

        final Result restored = new Result();
        SearchHistoryHelper.restoreHistory(restored);
        assertNull(restored.await().exception);

        // Index 1 holding "green" shows that the list comes back in the order it was stored.
        final List<Search> history = (List<Search>) restored.result;
        assertEquals(2, history.size());
        assertEquals("green", history.get(1).searchStr);
    }
}
