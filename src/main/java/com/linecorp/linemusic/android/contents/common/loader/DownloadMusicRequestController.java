/*
 * Sends each load as a CacheCommand to the CacheServiceUIManager singleton instead of through
 * DataProvider. DownloadResultListener relays the results to RequestCallbackImpl under the same
 * cancellation rules as DataProviderResultListener. dispatchRequest does not cancel the previous
 * request itself; that happens only when cancelLastRequest is called. The subclass supplies the
 * cancel listener, the command and an optional fragment.
 */
package com.linecorp.linemusic.android.contents.common.loader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.linecorp.linemusic.android.cache.CacheCommand;
import com.linecorp.linemusic.android.cache.CacheServiceUIManager;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;

import java.util.UUID;

public abstract class DownloadMusicRequestController<T> extends RequestController<T> {

    private final CacheServiceUIManager cacheManager;

    private DataProvider.OnCancelListener lastCancelListener;

    public DownloadMusicRequestController(@NonNull DataHolder<T> holder) {
        super(holder);
        cacheManager = CacheServiceUIManager.getInstance();
    }

    @Override
    protected void dispatchRequest(boolean firstPage, @NonNull DataHolder<T> holder, @NonNull RequestCallbackImpl<T> loadRequestCallback) {

        // lastCancelListener is replaced before the command is checked. Even when the command is
        // null, the new listener becomes the one cancelLastRequest targets.
        DataProvider.OnCancelListener cancelListener = getOnCancelListener();
        lastCancelListener = cancelListener;

        CacheCommand command = getCacheCommand(firstPage);
        if (command == null) {
            // A null command fails the load through performFail with a NullPointerException
            // instead of throwing.
            performFail(firstPage, new NullPointerException());
            return;
        }

        // Add callback to cache service
        cacheManager.requestCacheCommand(generateRequestId()
                , System.currentTimeMillis()
                , command
                , getFragment()
                , new DownloadResultListener(loadRequestCallback, cancelListener));
    }

    private String generateRequestId() {
        // Builds a name-based UUID (MD5) from the decimal text of hashCode(). As long as
        // hashCode() stays the same, every request from this instance carries the same id.
        return UUID.nameUUIDFromBytes(String.valueOf(hashCode()).getBytes()).toString();
    }

    protected abstract DataProvider.OnCancelListener getOnCancelListener();

    public final void cancelLastRequest() {
        if (lastCancelListener == null) {
            return;
        }
        lastCancelListener.setCancel(true);
        lastCancelListener = null;
    }

    /**
     * Return a CacheCommand object.
     *
     * @return Can't be null
     */
    @NonNull
    protected abstract CacheCommand getCacheCommand(boolean firstPage);

    @Nullable
    protected abstract Fragment getFragment();

    // DataProvider.OnResultListener implementation
    static final class DownloadResultListener<T> extends SimpleOnResultListener<T> {

        final RequestCallbackImpl<T> callback;
        final DataProvider.OnCancelListener cancelListener;

        /**
         * onPrepared fires on construction, before the command reaches the cache manager.
         */
        DownloadResultListener(RequestCallbackImpl<T> callback, DataProvider.OnCancelListener cancelListener) {
            this.callback = callback;
            this.cancelListener = cancelListener;

            if (callback != null) {
                callback.onPrepared(callback.entireLoad);
            }
        }

        @Override
        public void onTry(DataParam param) {
            if (isCancelled()) {
                return;
            }
            if (callback != null) {
                callback.onExecute(callback.entireLoad);
            }
        }

        private boolean isCancelled() {
            return cancelListener != null && cancelListener.isCanceled();
        }

        @Override
        public void atTry(DataParam param) {
        }

        /**
         * The listener is typed to T, so the result needs no cast here, unlike
         * DataProviderResultListener.
         */
        @Override
        public void onResult(DataParam param, @Nullable T result) {
            if (isCancelled()) {
                return;
            }

            if (callback != null) {
                // RequestCallback.onResponse
                callback.onResponse(callback.entireLoad, result);

                // RequestCallback.onSuccess
                callback.onSuccess(callback.entireLoad, result);
            }
        }

        @Override
        public void atResult(DataParam param, @Nullable T result) {
            if (isCancelled()) {
                return;
            }

            if (callback != null) {
                // RequestCallback.atSuccess
                callback.atSuccess(callback.entireLoad, result);
            }
        }

        @Override
        public void onFail(DataParam param, @NonNull Exception reason) {
            if (isCancelled()) {
                return;
            }

            if (callback != null) {
                callback.onFail(callback.entireLoad, reason);
            }
        }

        @Override
        public void onFinally(DataParam param) {
            // onFinished is always delivered, while onComplete is skipped for cancelled requests.
            if (isCancelled()) {
                if (callback != null) {
                    callback.onFinished(callback.entireLoad);
                }
                return;
            }

            if (callback != null) {
                callback.onComplete();
                callback.onFinished(callback.entireLoad);
            }
        }
    }
}
