package jp.quatenex.common.android.notice.bo;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quatenex.common.android.notice.LineNoticeCallback;
import jp.quatenex.common.android.notice.model.NoticeApiResultPack;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;

/**
 * One notice API call: getApiResult runs off the main thread, then postExecute, then the callback
 * on the main thread. execute runs the library's tasks one after another; executeParallel does not
 * wait behind them.
 */
public abstract class NoticeAsyncTask<T> {
    /**
     * A single shared thread, so tasks started with execute run strictly in submission order
     * across the whole library.
     */
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    /**
     * Starts a new thread whenever none is idle, with no upper bound. Idle threads are reused and
     * later end.
     */
    private static final ExecutorService PARALLEL = Executors.newCachedThreadPool();

    private final LineNoticeCallback<T> callback;

    public NoticeAsyncTask(LineNoticeCallback<T> callback) {
        this.callback = callback;
    }

    public abstract NoticeApiResultPack<T> getApiResult();

    /**
     * Runs on the worker thread once the result is in, before the callback.
     */
    public void postExecute(NoticeCallbackResult<T> data) {
    }

    public void execute() {
        run(SERIAL);
    }

    public void executeParallel() {
        run(PARALLEL);
    }

    private void run(Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                NoticeApiResultPack<T> pack;
                try {
                    // An Exception from getApiResult becomes an error result so the callback still
                    // runs. An Error is not caught.
                    pack = getApiResult();
                } catch (Exception e) {
                    pack = new NoticeApiResultPack<T>(e);
                }
                final NoticeCallbackResult<T> result = new NoticeCallbackResult<T>(pack);
                // Finishes before the callback is posted. An exception thrown here means the
                // callback is never posted.
                postExecute(result);
                // Without a callback, getApiResult and postExecute still run.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result.isSuccess(), result);
                        }
                    });
                }
            }
        });
    }
}
