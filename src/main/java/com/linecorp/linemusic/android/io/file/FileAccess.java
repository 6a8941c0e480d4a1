/*
 * Saves or loads an object as a file on the disk executor, driven by a FileParam, and reports
 * through the listener: try first, then result or fail, then finally. The file work itself is done
 * by StoreUtils; this class turns its outcome into those callbacks.
 */
package com.linecorp.linemusic.android.io.file;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;
import com.linecorp.linemusic.android.util.StoreUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.Executor;

/**
 * A class represents the file access.
 *
 * @param <T> The generic type of result.
 */
public class FileAccess<T> extends DataAccess<T> {

    public static final String TAG = "FileAccess";

    /**
     * {@inheritDoc}
     */
    @Override
    public Executor executor() {
        // File work runs on the shared disk pool rather than on the caller's thread.
        return ExecutorPool.DISK;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    @Override
    public void operate(DataParam param, DataProvider.OnResultListener<T> listener,
                        DataProvider.OnCancelListener cancelListener) {
        // Only FileParam carries the operation and path the switch below needs.
        if (!(param instanceof FileParam)) {
            throw new IllegalArgumentException();
        }

        // Every exit below, including the early return for a missing file, runs endTrace in the
        // outer finally.
        JavaUtils.beginTrace(getClass(), "operate");

        FileParam fileParam = (FileParam) param;

        // Try
        if (listener != null) {
            postOnTry(listener, fileParam);
        }

        // A null result at the end means failure, so a save whose object is null is reported as a
        // fail.
        T result = null;
        Exception exception = null;

        try {
            try {
                switch (fileParam.operation) {
                    case FileParam.OPERATION_SAVE: {
                        // A false return from the store becomes an exception, so the caller gets
                        // onFail instead of a result.
                        if (!StoreUtils.saveObject(fileParam.pathFile, fileParam.object,
                                fileParam.objectMoveOnWrite,
                                fileParam.objectSecByPath)) {
                            throw new RuntimeException();
                        }
                        result = (T) fileParam.object;
                        break;
                    }

                    case FileParam.OPERATION_LOAD: {
                        final File file = new File(fileParam.pathFile);
                        // A missing or unreadable file is reported as FileNotFoundException
                        // without reaching the store.
                        if (!file.exists() || !file.canRead()) {
                            if (listener != null) {
                                postOnFail(listener, new FileNotFoundException(), fileParam);
                                postOnFinally(listener, fileParam);
                            }
                            // Return now so the shared result block below does not post a second
                            // fail and finally.
                            return;
                        }

                        result = (T) StoreUtils.loadObject(fileParam.pathFile,
                                fileParam.objectSecByPath);
                        if (null == result) {
                            throw new RuntimeException();
                        }
                        break;
                    }

                    default:
                        throw new RuntimeException();
                }

            } catch (Exception e) {
                // Failures are logged and kept so they can be passed to onFail rather than thrown
                // to the executor.
                JavaUtils.eat(e);
                exception = e;
            }

        } finally {
            JavaUtils.endTrace();
        }

        // Result
        if (listener != null) {
            if (result != null) {
                postOnResult(listener, result, fileParam);

            } else {
                postOnFail(listener, exception, fileParam);
            }
            // Sent after either outcome, so listeners can release state in one place.
            postOnFinally(listener, fileParam);
        }
    }

}
