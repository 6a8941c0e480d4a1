/*
 * Holds one static main-thread Handler and posts runnables to it. A runnable may be wrapped in a
 * ResponsableRunnable tied to a Responsable. prepareMainThreadExecutor must run before any
 * dispatch. Until then, and after destroyMainThreadExecutor, dispatch and remove calls only log
 * and drop the runnable. A Responsable is checked when the runnable is posted, and an unavailable
 * one means nothing is posted.
 */
package com.linecorp.linemusic.android.app.concurrent;

import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.linecorp.linemusic.android.app.ActivityResponsable;
import com.linecorp.linemusic.android.app.Responsable;
import com.linecorp.linemusic.android.util.JavaUtils;

import unnamed.ResponsableRunnable;

public class MainThreadExecutor {

    public static final String TAG = "MainThreadExecutor";

    private static Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    @MainThread
    public static void prepareMainThreadExecutor(@NonNull Handler h) {
        h.getLooper();
        handler = h;
    }

    public static void destroyMainThreadExecutor() {
        handler = null;
    }

    /**
     * With a null Responsable the runnable is posted as it is. With an available one it is posted
     * wrapped. With an unavailable one it is dropped without a log.
     */
    public static void dispatchRunnableOnHandler(@NonNull Runnable runnable, @Nullable Responsable responsible) {
        if (handler == null) {
            JavaUtils.print(TAG, "dispatchRunnableOnHandler() - handler is null");
            return;
        }

        if (responsible == null) {
            handler.post(runnable);
        } else if (responsible.isAvailable()) {
            handler.post(new ResponsableRunnable(runnable, responsible));
        }
    }

    public static void dispatchRunnableOnHandler(@NonNull Runnable runnable, @Nullable Responsable responsible, long delayMillis) {
        if (handler == null) {

            JavaUtils.print(TAG, "dispatchRunnableOnHandler() - handler is null");
            return;
        }

        if (responsible == null) {
            handler.postDelayed(runnable, delayMillis);
        } else if (responsible.isAvailable()) {
            handler.postDelayed(new ResponsableRunnable(runnable, responsible), delayMillis);
        }
    }

    /**
     * removeCallbacks matches by identity. A runnable posted together with a Responsable was
     * wrapped, so passing the original here does not remove it.
     */
    public static void removeRunnableOnHandler(@NonNull Runnable runnable) {
        if (handler == null) {
            JavaUtils.print(TAG, "removeRunnableOnHandler() - handler is null");
            return;
        }

        handler.removeCallbacks(runnable);
    }

    public static void dispatchRunnableOnHandlerIfNeeded(@NonNull Runnable runnable, @Nullable Responsable responsible) {
        // On the main thread the runnable runs right away, inside this call. On any other thread
        // it is posted, as in dispatchRunnableOnHandler.
        if (JavaUtils.isMainThread()) {
            boolean run = false;

            if (responsible == null) {
                run = true;
            } else if (responsible.isAvailable()) {
                run = true;
            }

            if (run) {
                runnable.run();
            }
        } else {
            dispatchRunnableOnHandler(runnable, responsible);
        }
    }

    /**
     * runOnUiThread runs the wrapper immediately if the caller is already on the UI thread, and
     * posts it otherwise.
     */
    public static void dispatchRunnableOnActivity(@NonNull FragmentActivity activity, @NonNull Runnable runnable) {
        final Responsable responsible = new ActivityResponsable(activity);
        if (responsible.isAvailable()) {
            activity.runOnUiThread(new ResponsableRunnable(runnable, responsible));
        }
    }
}
