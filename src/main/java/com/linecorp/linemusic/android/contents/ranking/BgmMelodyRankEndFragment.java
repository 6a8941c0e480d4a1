/*
 * Opens the BGM melody top-100 ranking screen on the activity's fragment stack and reports a fixed
 * analytics screen name for it. The fragment builds no view itself. It hands lifecycle callbacks
 * to a BgmMelodyRankEndModelViewController that it creates together with the fragment, and it
 * provides no back-key dispatcher.
 */
package com.linecorp.linemusic.android.contents.ranking;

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

/**
 * 인기차트 BGM 랭킹 멜로 top100
 */
public class BgmMelodyRankEndFragment extends AbstractFragment {

    /**
     * Does nothing for an activity that does not implement StackableAccessible. Otherwise it
     * pushes this class under the literal tag "AbstractFragment", with no extra parameters.
     */
    public static void startFragment(FragmentActivity activity) {
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        AppHelper.pushStack((Stackable.StackableAccessible) activity, "AbstractFragment", BgmMelodyRankEndFragment.class, null, null);
    }

    /**
     * Created at field initialization, so it already exists before any lifecycle call and lasts as
     * long as the fragment.
     */
    private BgmMelodyRankEndModelViewController modelViewController = new BgmMelodyRankEndModelViewController();

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // Returns a new ScreenName instance on every call, always with the same name.
        return new AnalysisManager.ScreenName("v3_Chart_BGMMelodyTop100End");
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;

    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return null;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {

    }
}
