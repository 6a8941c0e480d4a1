/*
 * A unit of work run on the main thread against a Fragment, and a nested contract for objects that
 * accept such work through enqueue.
 */
package com.linecorp.linemusic.android.app;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

public interface FragmentDispatcherRunnable {

    /*
     * Abstract methods.
     */

    @MainThread
    void onExecute(@NonNull final Fragment fragment);

    /*
     * Public interface methods.
     */

    interface FragmentDispatcherAccessible {

        void enqueue(@NonNull final FragmentDispatcherRunnable runnable);
    }
}
