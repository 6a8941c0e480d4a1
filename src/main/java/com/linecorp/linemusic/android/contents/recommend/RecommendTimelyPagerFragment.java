/*
 * Pager fragment for the timely theme screen. The generic pager fragment gets a new
 * TimelyThemeTabController, and a fixed analytics screen name is reported. It also defines the
 * bundle key under which each tab's TimelyType is stored.
 */
package com.linecorp.linemusic.android.contents.recommend;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.AbstractListPagerFragment;
import com.linecorp.linemusic.android.app.AbstractListPagerModelViewController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

import unnamed.TimelyThemeTabController;

public class RecommendTimelyPagerFragment extends AbstractListPagerFragment {

    public static final String TAG = "RecommendTimelyPagerFragment";
    /**
     * Bundle key read by RecommendTimelyTabModelViewController.onRestoreParam to recover its
     * TimelyType.
     */
    public static final String PARAM_TAB_TIMELYTHEME_TYPE = "tabTimelyThemeType";

    public RecommendTimelyPagerFragment() {
    }

    @Override
    public AbstractListPagerModelViewController<?> instantiateModelViewController() {
        return new TimelyThemeTabController();
    }

    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        return new AnalysisManager.ScreenName("v3_Home_RecommendEnd_TimelyThemeEnd");
    }
}
