/*
 * Main-thread hooks called before an asynchronous run starts and after it ends.
 */
package com.linecorp.linemusic.android.app;

import android.support.annotation.MainThread;

public interface OnExecute {
    @MainThread
    void onTry();

    @MainThread
    void onFinally();
}
