/*
 * Base class for loaders. performRequest passes the shared DataHolder and a fresh
 * RequestCallbackImpl to the subclass's dispatchRequest, and the subclass reports back through
 * performSuccess or performFail. Both report methods replay a fixed sequence: onPrepared and
 * onExecute, then either onFail or atSuccess followed by onSuccess, and finally onComplete and
 * onFinished. RequestCallbackImpl wraps the callback created in the constructor, writes successful
 * results into the DataHolder, and forwards each hook only when that callback is non-null.
 */
package com.linecorp.linemusic.android.contents.common.loader;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.util.JavaUtils;

public abstract class RequestController<T> {

    public static final String TAG = "RequestController";

    /**
     * Identity hash string of this instance, used in the log line to tell controller instances
     * apart.
     */
    protected final String IDENTITY_HASHCODE = JavaUtils.getIdentityHashCode(this);

    private final DataHolder<T> dataHolder;
    /**
     * Created once by instantiateRequestCallback. When it is null, performSuccess and performFail
     * return at once, so neither the DataHolder nor any hook is reached.
     */
    private final RequestCallback<T> callback;

    /**
     * Wraps the controller's callback for one request. Its constructor is package-private, so only
     * code in this package creates it.
     */
    public static class RequestCallbackImpl<T> implements RequestCallback<T> {
        private final DataHolder<T> dataHolder;
        protected final boolean entireLoad;
        private final RequestCallback<T> callback;

        /*pkg*/ RequestCallbackImpl(DataHolder<T> dataHolder, boolean entireLoad, RequestCallback<T> callback) {
            this.dataHolder = dataHolder;
            this.entireLoad = entireLoad;
            this.callback = callback;
        }

        @Override
        public void onPrepared(boolean entireLoad) {
            if (callback != null) {
                callback.onPrepared(entireLoad);
            }
        }

        @Override
        public void onExecute(boolean entireLoad) {
            if (callback != null) {
                callback.onExecute(entireLoad);
            }
        }

        @Override
        public void onResponse(boolean entireLoad, @Nullable T responseObj) {
            if (callback != null) {
                callback.onResponse(entireLoad, responseObj);
            }
        }

        /**
         * For a full load, set(null) runs before set(responseObj); any other load calls set once.
         * The holder is written before the wrapped onSuccess runs, so that callback can already
         * read the new data from the holder.
         */
        @Override
        public void onSuccess(boolean entireLoad, @Nullable T responseObj) {
            if (entireLoad) {
                dataHolder.set(null);
            }

            dataHolder.set(responseObj);

            if (callback != null) {
                callback.onSuccess(entireLoad, responseObj);
            }
        }

        @Override
        public void atSuccess(boolean entireLoad, @Nullable T responseObj) {
            if (callback != null) {
                callback.atSuccess(entireLoad, responseObj);
            }
        }

        @Override
        public void onFail(boolean entireLoad, @NonNull Exception ex) {
            if (callback != null) {
                callback.onFail(entireLoad, ex);
            }
        }

        @Override
        public void onComplete() {
            if (callback != null) {
                callback.onComplete();
            }
        }

        @Override
        public void onFinished(boolean entireLoad) {
            if (callback != null) {
                callback.onFinished(entireLoad);
            }
        }
    }

    /**
     * Rejects a null holder at once. instantiateRequestCallback is called from here, before any
     * subclass constructor body runs, so it must not depend on fields that the subclass sets in
     * its constructor.
     */
    public RequestController(@NonNull DataHolder<T> dataHolder) {
        if (dataHolder == null) {
            throw new NullPointerException();
        }

        this.dataHolder = dataHolder;
        this.callback = instantiateRequestCallback(dataHolder);
    }

    protected abstract @Nullable RequestCallback<T> instantiateRequestCallback(@NonNull DataHolder<T> dataHolder);
    protected abstract void dispatchRequest(boolean entireLoad, @NonNull DataHolder<T> dataHolder, @NonNull RequestCallbackImpl<T> callback);

    /**
     * Each call logs, then hands dispatchRequest a new wrapper that carries this call's entireLoad
     * flag.
     */
    public final void performRequest(boolean entireLoad) {
        JavaUtils.log(TAG, "performRequest({0}) - requestController: {1}, entireLoad: {2}",
            IDENTITY_HASHCODE,
            JavaUtils.getClassName(getClass()),
            entireLoad);

        dispatchRequest(entireLoad, dataHolder, new RequestCallbackImpl(dataHolder, entireLoad, callback));
    }

    /**
     * onPrepared and onExecute are dispatched through MainThreadExecutor, atSuccess through
     * WorkThreadExecutor, and onSuccess, onComplete and onFinished through MainThreadExecutor
     * again. Each stage is posted from inside the one before it, which fixes the order for a
     * single call: prepared, execute, atSuccess, success, complete, finished.
     */
    public final void performSuccess(final boolean entireLoad, final @Nullable T responseObj) {
        if (callback == null) {
            return ;
        }

        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {
            @Override
            public void run() {
                // A new wrapper per result means that overlapping requests share only the
                // DataHolder and the wrapped callback.
                final RequestCallbackImpl impl = new RequestCallbackImpl(dataHolder, entireLoad, callback);
                impl.onPrepared(entireLoad);
                impl.onExecute(entireLoad);

                WorkThreadExecutor.dispatchRunnableOnExecutorIfNeeded(new Runnable() {
                    @Override
                    public void run() {
                        impl.atSuccess(entireLoad, responseObj);

                        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {
                            @Override
                            public void run() {
                                impl.onSuccess(entireLoad, responseObj);
                                impl.onComplete();
                                impl.onFinished(entireLoad);
                            }
                        }, null);
                    }
                }, null);
            }
        }, null);
    }

    /**
     * Runs the same opening hooks as a success, then onFail, onComplete and onFinished in one
     * main-thread task. The DataHolder is not written on failure, and atSuccess is not called.
     */
    public final void performFail(final boolean entireLoad, final @NonNull Exception ex) {
        if (callback == null) {
            return ;
        }

        MainThreadExecutor.dispatchRunnableOnHandlerIfNeeded(new Runnable() {
            @Override
            public void run() {
                RequestCallbackImpl impl = new RequestCallbackImpl(dataHolder, entireLoad, callback);
                impl.onPrepared(entireLoad);
                impl.onExecute(entireLoad);
                impl.onFail(entireLoad, ex);
                impl.onComplete();
                impl.onFinished(entireLoad);
            }
        }, null);
    }
}
