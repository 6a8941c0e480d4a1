/*
 * A fragment that builds no view of its own, because onGenerateView returns null. It hands both
 * lifecycle callbacks and back-key dispatch to one lazily created HomeModelViewController. It
 * reports a fixed screen name for analytics.
 */
package com.linecorp.linemusic.android.contents.toptrend.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

public class HomeFragment extends AbstractFragment {
    public static final String TAG = "HomeFragment";

    private HomeModelViewController modelViewController;

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Home_Main");
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) {}

    @Override
    @Nullable
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * The lifecycle getter and the back-key getter both call ensureModelViewController first, so
     * each returns the same controller instance no matter which one the framework asks for first.
     */
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        ensureModelViewController();
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        ensureModelViewController();
        return modelViewController;
    }

    /**
     * Synchronized, so callers on different threads cannot each build and store a separate
     * controller.
     */
    private synchronized void ensureModelViewController() {
        if(modelViewController != null) return;

        modelViewController = new HomeModelViewController();
    }
}
