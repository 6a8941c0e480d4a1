/*
 * Completes each load at once with whatever setData last stored, with no I/O. The data is null if
 * setData was never called.
 */
package com.linecorp.linemusic.android.contents.common.loader;

import android.support.annotation.NonNull;

import com.linecorp.linemusic.android.io.DataHolder;

/**
 * Dummy implementation for RequestController
 */
public abstract class DummyRequestController<T> extends RequestController<T> {

    private T data;

    public DummyRequestController(@NonNull DataHolder<T> holder) {
        super(holder);
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    protected void dispatchRequest(boolean firstPage, @NonNull DataHolder<T> holder, @NonNull RequestCallbackImpl<T> loadRequestCallback) {
        performSuccess(firstPage, data);
    }

}
