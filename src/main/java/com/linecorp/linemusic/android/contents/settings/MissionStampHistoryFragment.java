/*
 * Hosts the mission stamp history screen on the activity's fragment stack. The fragment builds no
 * view itself. The list, toolbar, loading and empty state come from the model-view controller it
 * returns as its lifecycle callback, and the fragment only adds the analytics screen name.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class MissionStampHistoryFragment extends AbstractFragment {
    public static final String TAG = "MissionStampHistoryFragment";
    /**
     * Created once with the fragment and returned from every getLifeCycleCallback call, so each
     * caller gets the same controller and the state it holds.
     */
    private final MissionStampHistoryModelViewController modelViewController = new MissionStampHistoryModelViewController();

    /**
     * Does nothing when the activity cannot host stacked fragments. No arguments are pushed, which
     * is why restoreParam has nothing to read.
     */
    public static void startFragment(@NonNull FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG, MissionStampHistoryFragment.class, null, null);
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup container,
                               Bundle savedInstanceState) {
        // ModelViewController 를 사용하고 있으므로
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Settings_StampsHistory");
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        // No back event listener is given, so back presses are left to the host's default
        // handling.
        return null;
    }
}
