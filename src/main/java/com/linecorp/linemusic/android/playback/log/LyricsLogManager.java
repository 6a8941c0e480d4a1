/*
 * Lazily created singleton that records lyrics views as LyricsLog entries under the .lg directory
 * and posts them with POST_PLAYLOG_LYRICS. A view with the same c, kid and tid as an entry still
 * in memory is merged into that entry by raising its vc.
 */
package com.linecorp.linemusic.android.playback.log;

import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.log.LyricsLog;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.util.UUID;

public class LyricsLogManager extends LogManaging<LyricsLog> {

    public static final String TAG = "LyricsLogManager";

    static class LyricsLogManagerHolder {
        private static LyricsLogManager instance = new LyricsLogManager();
    }

    public static LyricsLogManager getInstance() {
        return LyricsLogManagerHolder.instance;
    }

    /**
     * Loads stored batches right away, so the first full listing of the directory happens here
     * rather than at the first flush.
     */
    private LyricsLogManager() {
        ExecutorPool.DISK.execute(new Runnable() {
            @Override
            public void run() {
                loadMemoryFromDisk();
            }
        });
    }

    @Override
    protected String getChildTag() {
        return TAG;
    }

    @Override
    protected String getSavePath() {
        return StoreUtils.ensurePath(DataProvider.getInternalFilesDir() + "/.lg");
    }

    @Override
    protected ApiRaw getApiRawType() {
        return ApiRaw.POST_PLAYLOG_LYRICS;
    }

    /**
     * Does nothing for an empty or null tid. Otherwise it updates or adds the entry on the DISK
     * executor and flushes straight after.
     */
    public void addLog(final String c, final String kid, final String tid) {
        if (TextUtils.isEmpty(tid)) {
            return;
        }

        ExecutorPool.DISK.execute(new Runnable() {
            @Override
            public void run() {
                updateOrAddLog(c, kid, tid);
                flush();
            }
        });
    }

    /**
     * Null c and kid become "" so they match entries stored with "". A match refreshes ts and adds
     * one to vc, so vc 2 becomes 3. With no match, a new entry starts at vc 1 with a random uid
     * and pt "A".
     */
    @WorkerThread
    private void updateOrAddLog(String c, String kid, String tid) {
        c = (c == null ? "" : c);
        kid = (kid == null ? "" : kid);

        LyricsLog lyricsLog = null;
        synchronized (LogManaging.class) {
            if (mBaseLogRequest == null || mBaseLogRequest.isEmpty()) {
                lyricsLog = null;
            } else {
                for (LyricsLog log : mBaseLogRequest) {
                    if (c.equals(log.c) && kid.equals(log.kid) && tid.equals(log.tid)) {
                        log.ts = System.currentTimeMillis();
                        log.vc += 1;
                        lyricsLog = log;
                        break;
                    }
                }
            }
        }

        if (lyricsLog == null) {
            lyricsLog = new LyricsLog();
            lyricsLog.ts = System.currentTimeMillis();
            lyricsLog.c = c;
            lyricsLog.kid = kid;
            lyricsLog.tid = tid;
            lyricsLog.uid = UUID.randomUUID().toString();
            lyricsLog.vc = 1;
            lyricsLog.pt = "A";
            addLogRequest(lyricsLog);
        }
    }
}
