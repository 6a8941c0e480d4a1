/*
 * Chart screen fragment that builds no view of its own and hands lifecycle and back-key handling
 * to one ChartModelViewController. The controller is created lazily. Both getters go through
 * ensureModelViewController, so whichever is called first creates it, and later calls return the
 * same instance.
 */
package com.linecorp.linemusic.android.contents.toptrend.chart;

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

public final class ChartFragment extends AbstractFragment
{
    public static final String TAG = "ChartFragment";

    private ChartModelViewController modelViewController;

    @Override
    public LifeCycleCallback getLifeCycleCallback()
    {
        ensureModelViewController();
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener()
    {
        ensureModelViewController();
        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returning null means this method supplies no view for the fragment.
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle bundle) { }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName()
    {
        // A new ScreenName with a fixed name is built on each call.
        return new AnalysisManager.ScreenName("v3_Chart_Main");
    }

    private void ensureModelViewController()
    {
        // The null check makes sure the controller is created only once per fragment instance.
        if(modelViewController == null)
        {
            modelViewController = new ChartModelViewController();
        }
    }
}
