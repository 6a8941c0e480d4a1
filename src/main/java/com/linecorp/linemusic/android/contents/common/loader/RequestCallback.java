/*
 * Defines the hooks of one request and which thread each runs on: atSuccess runs on a worker,
 * after the main-thread onPrepared and onExecute and before onSuccess, onComplete and onFinished.
 * SimpleRequestCallback gives every hook an empty body, so a subclass overrides only the hooks it
 * needs.
 */
package com.linecorp.linemusic.android.contents.common.loader;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

public interface RequestCallback<T> {
    @MainThread
    void onPrepared(boolean entireLoad);

    @MainThread
    void onExecute(boolean entireLoad);

    @MainThread
    void onResponse(boolean entireLoad, @Nullable T responseObj);

    @MainThread
    void onSuccess(boolean entireLoad, @Nullable T responseObj);

    /**
     * The only hook annotated for a worker thread, so work on the response that should stay off
     * the main thread belongs here, before onSuccess sees it.
     */
    @WorkerThread
    void atSuccess(boolean entireLoad, @Nullable T responseObj);

    @MainThread
    void onFail(boolean entireLoad, @NonNull Exception ex);

    @MainThread
    void onComplete();

    @MainThread
    void onFinished(boolean entireLoad);

    class SimpleRequestCallback<T> implements RequestCallback<T> {
        @Override
        public void onPrepared(boolean entireLoad) {
        }

        @Override
        public void onExecute(boolean entireLoad) {
        }

        @Override
        public void onResponse(boolean entireLoad, @Nullable T responseObj) {
        }

        @Override
        public void onSuccess(boolean entireLoad, @Nullable T responseObj) {
        }

        @Override
        public void atSuccess(boolean entireLoad, @Nullable T responseObj) {
        }

        @Override
        public void onFail(boolean entireLoad, @NonNull Exception ex) {
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onFinished(boolean entireLoad) {
        }
    }
}
