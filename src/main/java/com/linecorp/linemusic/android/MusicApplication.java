/*
 * Keeps the running Application in a static weak reference, so the static getters can reach it
 * without holding it in memory. onCreate first applies PRNGFixes, then prepares the main-thread
 * and work-thread executors, and then starts loading the configuration in the background. Work
 * that needs the configuration must wait for that load. The broadcast receivers do this through
 * ConfigurationLoader.tryAwaitLoading(). A configuration change makes the loader refresh.
 */
package com.linecorp.linemusic.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.linecorp.linemusic.android.app.concurrent.ExecutorPool;
import com.linecorp.linemusic.android.app.concurrent.MainThreadExecutor;
import com.linecorp.linemusic.android.app.concurrent.WorkThreadExecutor;
import com.linecorp.linemusic.android.contents.BridgeActivity;
import com.linecorp.linemusic.android.contents.MainFragmentActivity;
import com.linecorp.linemusic.android.framework.ConfigurationLoader;
import com.linecorp.linemusic.android.framework.fix.PRNGFixes;

import java.lang.ref.WeakReference;

public class MusicApplication extends MultiDexApplication {

    public static final String TAG = "MusicApplication";

    public static final String defaultLaunchActivityClassName = BridgeActivity.class.getName();

    public static final String mainActivityClassName = MainFragmentActivity.class.getName();

    /**
     * Weak, so this static field never keeps the Application alive; each onCreate clears it and
     * replaces it.
     */
    private static WeakReference<Application> currentApplication;

    @Nullable
    public static Application getApplication() {
        // Null before onCreate has run, or once the referent has been collected.
        return (currentApplication != null ? currentApplication.get() : null);
    }

    /**
     * A handler on the main thread.
     */
    public static Handler getHandler() {
        return MainThreadExecutor.getHandler();
    }

    @Nullable
    public static Context getContext() {
        // Goes through getApplication(), so it returns null in the same cases.
        final Application context = getApplication();
        if (context != null) {
            return context.getApplicationContext();
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (currentApplication != null) {
            currentApplication.clear();
        }
        currentApplication = new WeakReference<Application>(this);

        applyPrngFixes();
        initExecutorsAndConfiguration();
    }

    private void applyPrngFixes() {
        PRNGFixes.apply();
    }

    private void initExecutorsAndConfiguration() {
        // The handler is bound to the main looper, so work dispatched through MainThreadExecutor
        // runs on the UI thread whichever thread dispatches it.
        MainThreadExecutor.prepareMainThreadExecutor(new Handler(Looper.getMainLooper()));
        WorkThreadExecutor.prepareWorkThreadExecutor(ExecutorPool.TASK);
        // Only starts the load, so onCreate is not held up by it.
        ConfigurationLoader.asyncLoadConfiguration();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        ConfigurationLoader.refreshConfiguration();
    }
}
