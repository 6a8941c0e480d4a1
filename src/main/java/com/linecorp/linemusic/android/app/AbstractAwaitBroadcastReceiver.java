package com.linecorp.linemusic.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.framework.ConfigurationLoader;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * 1. Waits on a serial executor until the configuration has been loaded, via ConfigurationLoader.tryAwaitLoading().
 * 2. Then calls the subclass's dispatchIntent() method on the main thread.
 */
public abstract class AbstractAwaitBroadcastReceiver extends BroadcastReceiver {

    public static final String TAG = "AbstractAwaitBroadcastReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        JavaUtils.log(TAG, "{0}.onReceive() - context: {1}, intent: {2}",
                JavaUtils.getClassName(getClass()), context, intent);

        // The wait runs on the serial executor, never on the main thread where onReceive() is
        // called; each task holds the serial queue until the load finishes, so broadcasts are
        // delivered in arrival order. The broadcast is kept pending until dispatchIntent() is done.
        final PendingResult pendingResult = goAsync();
        WorkThreadExecutor.dispatchRunnableOnSerialExecutor(new Runnable() {
            @Override
            public void run() {
                ConfigurationLoader.tryAwaitLoading();
                // Hops back to the main thread so subclasses can touch UI state; context and
                // intent are captured, and they reach dispatchIntent() only after onReceive() has
                // already returned.
                MainThreadExecutor.dispatchRunnableOnHandler(new Runnable() {
                    @Override
                    public void run() {
                        dispatchIntent(context, intent);
                        pendingResult.finish();
                    }
                }, null);
            }
        }, null);
    }

    /**
     * Always called on the main thread, after the configuration wait.
     */
    public abstract void dispatchIntent(Context context, Intent intent);
}
