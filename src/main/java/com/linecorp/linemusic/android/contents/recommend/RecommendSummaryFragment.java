/*
 * Fragment for the recommendation summary list. It hands the generic list fragment a new
 * RecommendSummaryController and reports a fixed analytics screen name, which is shorter than the
 * names used by the official and personal screens.
 */
package com.linecorp.linemusic.android.contents.recommend;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.AbstractListFragment;
import com.linecorp.linemusic.android.app.AbstractListModelViewController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

import unnamed.RecommendSummaryController;

public class RecommendSummaryFragment extends AbstractListFragment {

    public static final String TAG = "RecommendSummaryFragment";

    @Override
    public AbstractListModelViewController<?> prepareModelViewController() {
        return new RecommendSummaryController();
    }

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Home_RecommendEnd");
    }

}
