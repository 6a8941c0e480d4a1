/*
 * Forwards each of the eight result callbacks to an optional wrapped listener, doing nothing when
 * none was given. Subclasses can override only the callbacks they need while the rest still reach
 * the wrapped listener, or are ignored when it is absent; an override that skips the super call
 * stops that callback from being forwarded.
 */
package com.linecorp.linemusic.android.io;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SimpleOnResultListener<T> implements DataProvider.OnResultListener<T> {
    private final DataProvider.OnResultListener<T> listener;
    
    /**
     * With no wrapped listener every callback is a no-op, which gives an empty base to extend.
     */
    public SimpleOnResultListener() {
        this(null);
    }
    
    public SimpleOnResultListener(DataProvider.OnResultListener<T> listener) {
        this.listener = listener;
    }
    
    @Override
    public void atTry(DataParam param) {
        if (listener != null) {
            listener.atTry(param);
        }
    }
    
    @Override
    public void onTry(DataParam param) {
        if (listener != null) {
            listener.onTry(param);
        }
    }

    @Override
    public void atResult(DataParam param, @Nullable T result) {
        if (listener != null) {
            listener.atResult(param, result);
        }
    }

    @Override
    public void onResult(DataParam param, @Nullable T result) {
        if (listener != null) {
            listener.onResult(param, result);
        }
    }

    @Override
    public void atFail(DataParam param, @NonNull Exception exception) {
        if (listener != null) {
            listener.atFail(param, exception);
        }
    }
    
    @Override
    public void onFail(DataParam param, @NonNull Exception exception) {
        if (listener != null) {
            listener.onFail(param, exception);
        }
    }

    @Override
    public void atFinally(DataParam param) {
        if (listener != null) {
            listener.atFinally(param);
        }
    }
    
    @Override
    public void onFinally(DataParam param) {
        if (listener != null) {
            listener.onFinally(param);
        }
    }
}
