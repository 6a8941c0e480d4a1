/*
 * Sends each load through DataProvider.query and adapts the provider's result callbacks to
 * RequestCallbackImpl. dispatchRequest first cancels the previous request, then creates a fresh
 * cancel listener and remembers it. It then asks the subclass for a DataParam and queries with the
 * DataAccess built once in the constructor. DataProviderResultListener forwards each stage to the
 * callback unless its own cancel listener reports cancellation, so results from a superseded
 * request are dropped.
 */
package com.linecorp.linemusic.android.contents.common.loader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.io.DataAccess;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.DataProvider;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.BaseModel;

public abstract class DataProviderRequestController<T extends BaseModel> extends RequestController<T> {

    /**
     * Holds only the listener of the most recent request. It is set to null once that request is
     * cancelled.
     */
    private DataProvider.OnCancelListener lastCancelListener;

    private final DataAccess<T> dataAccess;

    public DataProviderRequestController(@NonNull DataHolder<T> holder) {
        super(holder);
        // instantiateDataAccess runs inside this constructor, so a subclass override sees its own
        // fields still uninitialised.
        dataAccess = instantiateDataAccess(holder);
    }

    @Override
    protected void dispatchRequest(boolean firstPage, @NonNull DataHolder<T> holder, @NonNull RequestCallbackImpl<T> loadRequestCallback) {
        // Cancelling first ensures that at most one request from this controller still delivers
        // results.
        cancelLastRequest();

        DataProvider.OnCancelListener cancelListener = getOnCancelListener();
        lastCancelListener = cancelListener;

        DataParam dataParam = getDataParam(firstPage, holder);
        DataProvider.query(dataAccess, dataParam
                , new DataProviderResultListener(loadRequestCallback, cancelListener)
                , null
                , cancelListener);
    }

    /**
     * Cancelling only sets the flag. The listener then suppresses every callback except
     * onFinished. A second call does nothing because the reference has been cleared.
     */
    public final void cancelLastRequest() {
        if (lastCancelListener == null) {
            return;
        }
        lastCancelListener.setCancel(true);
        lastCancelListener = null;
    }

    @NonNull
    protected abstract DataAccess<T> instantiateDataAccess(@NonNull DataHolder<T> holder);


    protected abstract DataProvider.OnCancelListener getOnCancelListener();

    /**
     * Return DataParam.
     *
     * @return DataParam
     */
    protected abstract DataParam getDataParam(boolean firstPage, @NonNull DataHolder<T> holder);

    //------------------------------------------------------------------------//

    // OnResultListener for adapt RequestCallback
    static final class DataProviderResultListener<T extends BaseModel> extends SimpleOnResultListener {

        final RequestCallbackImpl<T> callback;
        final DataProvider.OnCancelListener cancelListener;

        /**
         * onPrepared fires here, during dispatchRequest and before DataProvider.query starts.
         */
        DataProviderResultListener(RequestCallbackImpl<T> callback, DataProvider.OnCancelListener cancelListener) {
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

        @Override
        @SuppressWarnings(value = "unchecked")
        public void onResult(DataParam param, @Nullable Object response) {
            // On success, the callback receives onResponse and then onSuccess with the same
            // result, in that order.
            if (isCancelled()) {
                return;
            }

            if (callback != null) {
                final T result = (T) response;

                // RequestCallback.onResponse
                callback.onResponse(callback.entireLoad, result);

                // RequestCallback.onSuccess
                callback.onSuccess(callback.entireLoad, result);
            }
        }

        @Override
        @SuppressWarnings(value = "unchecked")
        public void atResult(DataParam param, @Nullable Object response) {
            if (isCancelled()) {
                return;
            }

            if (callback != null) {
                // RequestCallback.atSuccess
                callback.atSuccess(callback.entireLoad, (T) response);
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
            // A cancelled request still gets onFinished but never onComplete, so onFinished is
            // delivered for every request.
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
