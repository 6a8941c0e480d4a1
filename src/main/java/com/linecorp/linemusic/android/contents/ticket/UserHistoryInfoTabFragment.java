/*
 * Hosts the history summary tab as a thin shell: lifecycle callbacks go to a
 * UserHistoryInfoTabModelViewController, and the analytics screen name is that controller's
 * GA_CATEGORY.
 */
package com.linecorp.linemusic.android.contents.ticket;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

public class UserHistoryInfoTabFragment extends AbstractTabFragment {
    /**
     * Created once per fragment and returned from getLifeCycleCallback. No arguments are kept,
     * because restoreParam ignores them.
     */
    private final UserHistoryInfoTabModelViewController modelViewController = new UserHistoryInfoTabModelViewController();

    @Override
    public void restoreParam(@NonNull Bundle args) {
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // Builds a new ScreenName on each call.
        return new AnalysisManager.ScreenName(UserHistoryInfoTabModelViewController.GA_CATEGORY);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

}
