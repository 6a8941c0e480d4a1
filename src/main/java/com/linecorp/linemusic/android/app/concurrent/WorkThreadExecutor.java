/*
 * Holds one static background Executor and a SerialExecutor over it. prepareWorkThreadExecutor
 * must run first; before that, and after destroyWorkThreadExecutor, dispatches only log and drop
 * the runnable. A runnable given a Responsable is sent wrapped in a ResponsableRunnable, and only
 * if that Responsable is available at dispatch time. The IfNeeded variants send work to an
 * executor only when called on the main thread. On any other thread they run it inline.
 */
package com.linecorp.linemusic.android.app.concurrent;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.Responsable;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.concurrent.Executor;

import unnamed.ResponsableRunnable;

public class WorkThreadExecutor {

    public static final String TAG = "WorkThreadExecutor";

    private static Executor executor;
    private static SerialExecutor serialExecutor;

    public static Executor getExecutor() {
        return executor;
    }

    public static SerialExecutor getSerialExecutor() {
        return serialExecutor;
    }

    public static void prepareWorkThreadExecutor(@NonNull Executor executor) {
        WorkThreadExecutor.executor = executor;
        // The serial executor shares the plain executor's threads. Ordering holds only among tasks
        // sent through the serial executor.
        WorkThreadExecutor.serialExecutor = new SerialExecutor(executor);
    }

    public static void destroyWorkThreadExecutor() {
        executor = null;
        serialExecutor = null;
    }

    public static void dispatchRunnableOnExecutor(@NonNull Runnable runnable, @Nullable Responsable responsible) {
        dispatch(executor, runnable, responsible);
    }

    public static void dispatchRunnableOnExecutorIfNeeded(@NonNull Runnable runnable, @Nullable Responsable responsible) {
        // Off the main thread the runnable runs inline on the caller's thread. It is not wrapped,
        // and the Responsable is checked just once, before it runs.
        if (JavaUtils.isMainThread()) {
            dispatch(executor, runnable, responsible);
        } else {
            if (responsible == null) {
                runnable.run();
            } else {
                if (responsible.isAvailable()) {
                    runnable.run();
                }
            }
        }
    }

    public static void dispatchRunnableOnSerialExecutor(@NonNull Runnable runnable, @Nullable Responsable responsible) {
        dispatch(serialExecutor, runnable, responsible);
    }

    public static void dispatchRunnableOnSerialExecutorIfNeeded(@NonNull Runnable runnable, @Nullable Responsable responsible) {
        if (JavaUtils.isMainThread()) {
            dispatch(serialExecutor, runnable, responsible);
        } else {
            if (responsible == null) {
                runnable.run();
            } else {
                if (responsible.isAvailable()) {
                    runnable.run();
                }
            }
        }
    }

    /**
     * This is the shared path for both executors. A null executor means the class was never
     * prepared or has been destroyed.
     */
    private static void dispatch(Executor executor, Runnable runnable, Responsable responsible) {
        if (executor == null) {
            JavaUtils.print(TAG, "dispatchRunnable() - executor is null");
            return;
        }
        if (responsible == null) {
            executor.execute(runnable);
        } else {
            if (responsible.isAvailable()) {
                executor.execute(new ResponsableRunnable(runnable, responsible));
            }
        }
    }
}
