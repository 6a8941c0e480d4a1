/*
 * Fragment for the personal recommendation list. It hands the generic list fragment a new
 * RecommendPersonalController and reports its own fixed analytics screen name.
 */
package com.linecorp.linemusic.android.contents.recommend;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.AbstractListFragment;
import com.linecorp.linemusic.android.app.AbstractListModelViewController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

import unnamed.RecommendPersonalController;

public class RecommendPersonalFragment extends AbstractListFragment {

    public static final String TAG = "RecommendPersonalFragment";

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        // A new ScreenName with the same fixed name is created on every call.
        return new AnalysisManager.ScreenName("v3_Home_RecommendEnd_OnlyForYouEnd");
    }

    @Override
    public AbstractListModelViewController<?> prepareModelViewController() {
        return new RecommendPersonalController();
    }
}
