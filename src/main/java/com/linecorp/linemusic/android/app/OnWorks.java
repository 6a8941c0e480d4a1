/*
 * Main-thread callbacks for the outcome of work: a possibly null result, or a non-null failure
 * cause.
 */
package com.linecorp.linemusic.android.app;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface OnWorks<T> {

    @MainThread
    void onSuccess(@Nullable T worksContainer);

    @MainThread
    void onFail(@NonNull Throwable cause);
}
