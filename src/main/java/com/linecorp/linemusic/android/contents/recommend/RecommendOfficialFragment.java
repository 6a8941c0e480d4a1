/*
 * Fragment for the official playlist list reached from the recommendation screen. It hands the
 * generic list fragment a new RecommendOfficialController and reports the fixed analytics screen
 * name below.
 */
package com.linecorp.linemusic.android.contents.recommend;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.AbstractListFragment;
import com.linecorp.linemusic.android.app.AbstractListModelViewController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

import unnamed.RecommendOfficialController;

public class RecommendOfficialFragment extends AbstractListFragment {

    public static final String TAG = "RecommendOfficialFragment";

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        // A new ScreenName with the same fixed name is created on each call.
        return new AnalysisManager.ScreenName("v3_Home_RecommendEnd_OfficialPlaylistEnd");
    }

    @Override
    public AbstractListModelViewController<?> prepareModelViewController() {
        return new RecommendOfficialController();
    }
}
