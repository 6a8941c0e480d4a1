/*
 * Serves memory-mode requests against the shared MemoryStorage instance: operate casts the param
 * to MemoryParam and, by its mode, reads, stores or removes the entry under its key. Each call
 * reports through the inherited dispatch hooks in a fixed order: dispatchTry first, then
 * dispatchResult or dispatchFail, and dispatchFinally last.
 */
package com.linecorp.linemusic.android.io.memory;

import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.io.Serializable;
import java.util.concurrent.Executor;

import unnamed.MemoryStorage;

public class MemoryAccess<T extends Serializable> extends DataAccess<T> {

    @Override
    public Executor executor() {
        return null;
    }

    @Override
    public void operate(DataParam param,
                        DataProvider.OnResultListener<T> onResultListener,
                        DataProvider.OnCancelListener onCancelListener) {

        // Any other param type is rejected before tracing starts or any listener is called.
        if (!(param instanceof MemoryParam)) {

            throw new IllegalArgumentException();
        }

        JavaUtils.beginTrace(getClass(), "operate");

        MemoryParam memoryParam = (MemoryParam) param;

        dispatchTry(memoryParam,
                onResultListener);

        try {

            // A mode other than the three constants matches no case, so the listener gets
            // dispatchTry and dispatchFinally but no result.
            switch (memoryParam.mode) {

                case MemoryParam.MODE_READ: {

                    // The cast to T is unchecked, so a stored value of another type is not caught
                    // here but only where the caller uses it.
                    T object = (T) MemoryStorage.getInstance().get(memoryParam.key);

                    dispatchResult(memoryParam,
                            onResultListener,
                            object);

                    break;

                }

                case MemoryParam.MODE_WRITE: {

                    MemoryStorage.getInstance().put(memoryParam.key,
                            memoryParam.object);

                    //noinspection unchecked
                    dispatchResult(memoryParam,
                            onResultListener,
                            (T) memoryParam.object);

                    break;
                }

                case MemoryParam.MODE_DELETE: {

                    MemoryStorage.getInstance().remove(memoryParam.key);

                    dispatchResult(memoryParam,
                            onResultListener,
                            null);

                    break;

                }

            }

        } catch (Exception exception) {

            dispatchFail(memoryParam,
                    onResultListener,
                    exception);

        } finally {

            dispatchFinally(memoryParam,
                    onResultListener);

            JavaUtils.endTrace();
        }
    }
}
