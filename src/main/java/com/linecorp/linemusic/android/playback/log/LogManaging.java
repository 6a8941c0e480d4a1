/*
 * Buffers log entries of one type in memory, stores them as numbered files in a save directory and
 * posts them to the server in chunks. A flush runs on the DISK executor. It merges stored files
 * back into memory, drains one chunk, writes any remainder to a new file, then posts the chunk
 * while a copy of it sits on disk. A successful post starts another flush, so repeated rounds
 * empty the backlog; a failed post puts its file on the pending queue for the next round. All
 * access to the in-memory list is synchronized on LogManaging.class, a single lock shared by every
 * subclass.
 */
package com.linecorp.linemusic.android.playback.log;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.app.SystemLock;
import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.helper.ToastHelper;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.io.http.api.ApiAccess;
import com.linecorp.linemusic.android.io.http.api.ApiParam;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BooleanResponse;
import com.linecorp.linemusic.android.model.log.BaseLogModel;
import com.linecorp.linemusic.android.model.log.LogRequest;
import com.linecorp.linemusic.android.model.log.PlayLog;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class LogManaging<E extends BaseLogModel> {

    /**
     * Drain bound: drainBatch takes indices 0 through min(size - 1, SEND_CHUNK), so a list of 350
     * yields 201 entries and a list of 50 yields all 50.
     */
    public static final int SEND_CHUNK = 200;

    public interface OnFlushListener {
        void onFlushed();
    }

    /**
     * Entries not yet drained. It is null until the first add and is set back to null by every
     * drain that finds entries; guard it with LogManaging.class.
     */
    protected LogRequest<E> mBaseLogRequest = null;
    /**
     * Files to read on the next flush. It stays null until the first loadPendingFiles call, which
     * lists the whole save directory. Until then addPendingFile ignores files, and they stay on
     * disk for that first listing.
     */
    private ConcurrentLinkedQueue<File> pendingFiles = null;

    /**
     * Runs each log post on ExecutorPool.NETWORK_SERIAL.
     */
    private ApiAccess<BooleanResponse> networkAccess = new ApiAccess<BooleanResponse>() {
        @Override
        public Executor executor() {
            return ExecutorPool.NETWORK_SERIAL;
        }
    };
    /**
     * Initialized during base construction, before subclass constructors run, so getChildTag must
     * not depend on subclass fields. It is held from atTry to atFinally of each post.
     */
    private final SystemLock sendLock = new SystemLock(getChildTag());

    /********************************************************************************************
     * abstract method
     */

    protected abstract String getChildTag();
    /**
     * Every file in this directory is read as a stored LogRequest, and new files get names from
     * nextFilePath.
     */
    protected abstract String getSavePath();

    /**
     * A null value makes sendRequest report completion and return without posting.
     */
    protected abstract ApiRaw getApiRawType();

    /********************************************************************************************/

    public void flush() {
        flushInBackground(null);
    }

    public void flush(OnFlushListener listener) {
        flushInBackground(listener);
    }

    protected void addLogRequest(E request) {
        synchronized (LogManaging.class) {
            if (mBaseLogRequest == null) {
                mBaseLogRequest = new LogRequest<>();
            }
            this.mBaseLogRequest.add(request);
        }
    }

    private void requeue(LogRequest<E> requests) {
        synchronized (LogManaging.class) {
            if (mBaseLogRequest == null) {
                mBaseLogRequest = new LogRequest<>();
            }
            this.mBaseLogRequest.addAll(requests);
        }
    }

    /**
     * Moves at most one chunk out of memory. Entries are removed from the highest index down, so
     * the batch holds them in reverse order: with entries e0, e1, e2 it returns e2, e1, e0.
     * Returns null when memory is null or empty.
     */
    private LogRequest drainBatch() {
        LogRequest<E> batch = null;
        LogRequest<E> drained = null;
        synchronized (LogManaging.class) {
            if (this.mBaseLogRequest != null && !this.mBaseLogRequest.isEmpty()) {
                int lastIdx = mBaseLogRequest.size() - 1;
                if (lastIdx >= 0) {
                    lastIdx = Math.min(lastIdx, SEND_CHUNK);
                    drained = new LogRequest<>();
                    int idx = lastIdx;
                    while (idx >= 0) {
                        drained.add(this.mBaseLogRequest.remove(idx));
                        idx--;
                    }
                }

                // whatever exceeds one chunk is stored on disk for a later flush
                if (!mBaseLogRequest.isEmpty()) {
                    File file = saveRequestToFile(mBaseLogRequest);
                    addPendingFile(file);
                }
                // Memory is reset even when saving the remainder failed; the next add creates a
                // new list.
                this.mBaseLogRequest = null;
            }
        }
        if (drained != null && !drained.isEmpty()) {
            batch = new LogRequest<>();
            batch.addAll(drained);
        }

        return batch;
    }

    /**
     * On the first call it reads every file in the save directory; after that it reads only the
     * files queued by addPendingFile. Files that are read are deleted, and their entries are
     * appended to memory.
     */
    protected void loadMemoryFromDisk() {
        LogRequest requests = loadPendingFiles();
        if (requests != null) {
            requeue(requests);
        }
    }

    /**
     * The load runs before the drain, so entries saved by earlier flushes or failed posts join
     * this round. The listener fires directly when there is nothing to send; otherwise sendRequest
     * reports to it.
     */
    private void flushInBackground(final OnFlushListener listener) {
        ExecutorPool.DISK.execute(new Runnable() {
            @Override
            public void run() {
                loadMemoryFromDisk();

                LogRequest request = drainBatch();
                if (request == null || request.isEmpty()) {
                    if (listener != null) {
                        listener.onFlushed();
                    }
                } else {
                    sendRequest(request, listener);
                }
            }
        });
    }

    private void sendRequest(final LogRequest request, final OnFlushListener listener) {
        ApiRaw rawType = getApiRawType();
        if (rawType == null) {
            if (listener != null) {
                listener.onFlushed();
            }
            return;
        }

        if (request != null && !request.isEmpty()) {
            // Each OnEvent entry gets onPrepareToSend before it is serialized, so both the saved
            // copy and the posted body reflect that call.
            for (Object obj : request) {
                if (obj instanceof BaseLogModel.OnEvent) {
                    ((BaseLogModel.OnEvent)obj).onPrepareToSend();
                }
            }
        }

        // kept on disk until the server accepts the batch
        final File file = saveRequestToFile(request);

        ApiParam apiParam = new ApiParam.Builder(rawType)
                .setContent(request)
                .setAllErrorSkip(true)
                .create();

        DataProvider
                .query(networkAccess, apiParam, new SimpleOnResultListener() {
                    @Override
                    public void atTry(DataParam dataParam) {
                        sendLock.acquireLock();
                    }

                    @Override
                    public void onResult(DataParam dataParam, Object data) {
                        // When Environments.T_P_L is set, shows a toast with one line for each
                        // PlayLog entry in the posted batch.
                        if (Environments.T_P_L) {
                            StringBuilder sb = new StringBuilder();
                            for (Object object : request) {
                                if (object instanceof PlayLog) {
                                    PlayLog log = (PlayLog)object;
                                    sb.append("[");
                                    sb.append(log.tid);
                                    sb.append("] ");
                                    sb.append(" totalPlayTime: ");
                                    sb.append(log.tp);
                                    sb.append(", resourceType: ");
                                    sb.append(log.rt);
                                    sb.append(", placeType: ");
                                    sb.append(log.pt);
                                    sb.append("\n");
                                }
                            }

                            if (sb.length() > 0) {
                                ToastHelper.show(getChildTag() + " / " + sb.toString());
                            }
                        }

                        // Starts the next round, which sends whatever chunk or stored file
                        // remains. The chain stops when a drain finds nothing.
                        LogManaging.this.flush();
                    }

                    @Override
                    public void atResult(DataParam dataParam, Object data) {
                        // Deletes the disk copy of the posted batch once a result arrives.
                        if (file != null) {
                            file.delete();
                        }
                    }

                    @Override
                    public void atFail(DataParam dataParam, @NonNull Exception e) {
                        // Queues the file rather than its entries, so the next flush reads it back
                        // through loadPendingFiles.
                        if (file != null) {
                            addPendingFile(file);
                        }
                    }

                    @Override
                    public void atFinally(DataParam dataParam) {
                        sendLock.releaseLock();
                    }

                    @Override
                    public void onFinally(DataParam dataParam) {
                        // Reports only this round; the follow-up flush started in onResult has no
                        // listener.
                        if (listener != null) {
                            listener.onFlushed();
                        }
                    }
                });
    }

    private void addPendingFile(File file) {
        if (file != null && pendingFiles != null) {
            pendingFiles.add(file);
        }
    }

    /**
     * Merges the entries of the files to read into one LogRequest, or returns null when there are
     * no files. A file that cannot be read is skipped and not deleted.
     */
    private LogRequest loadPendingFiles() {
        LogRequest logRequest = null;

        File[] files = null;
        if (pendingFiles == null) {
            pendingFiles = new ConcurrentLinkedQueue<>();

            files = new File(getSavePath())
                    .listFiles();
        } else {
            files = pendingFiles.toArray(new File[pendingFiles.size()]);
            pendingFiles.clear();
        }

        if (files != null && files.length > 0) {
            logRequest = new LogRequest();

            for (File file : files) {
                if (file.isFile()) {
                    LogRequest request = readLogFile(file);
                    if (request != null) {
                        logRequest.addAll(request);
                        file.delete();
                    }
                }
            }
        }

        return logRequest;
    }

    /**
     * Returns null when loading throws or yields something other than a LogRequest; the exception
     * is swallowed.
     */
    private LogRequest readLogFile(File file) {
        LogRequest request = null;
        try {
            Object obj = StoreUtils.loadObject(file, true);
            if (obj instanceof LogRequest) {
                request = (LogRequest)obj;
            }
        } catch (Exception ex) {
            JavaUtils.eat(ex);
        }

        return request;
    }

    /**
     * Returns null when saving fails, so callers neither queue nor delete a file.
     */
    private File saveRequestToFile(LogRequest request) {
        String nextPath = nextFilePath();

        boolean result = StoreUtils.saveObject(nextPath, request, false, true);

        return result ? new File(nextPath) : null;
    }

    /**
     * Names are 8-digit, zero-padded counters one past the highest sorted name. With files
     * 00000003 and 00000007 the next name is 00000008, and an empty directory gives 00000000. If
     * the last sorted name is not all digits, the counter restarts at 0.
     */
    private String nextFilePath() {
        File last = null;

        File[] sortedFiles = new File(getSavePath())
                .listFiles();
        if (sortedFiles != null) {
            Arrays.sort(sortedFiles);
            if (sortedFiles.length > 0) {
                last = sortedFiles[sortedFiles.length - 1];
            }
        }

        int index = 0;
        if (last != null) {
            String name = last.getName();
            if (TextUtils.isDigitsOnly(name)) {
                index = Integer.valueOf(name) + 1;
            }
        }

        String savePath = String.format(Locale.US, "%08d", index);
        savePath = getSavePath() + File.separator + savePath;
        StoreUtils.ensurePathFile(savePath);

        return savePath;
    }
}
