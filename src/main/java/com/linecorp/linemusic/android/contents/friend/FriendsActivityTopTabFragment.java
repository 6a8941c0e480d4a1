package com.linecorp.linemusic.android.contents.friend;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

/**
 * Tab fragment showing the top 100 tracks among friends.
 * The content is handled by FriendsActivityTopTabModelViewController.
 */
@Deprecated
public class FriendsActivityTopTabFragment extends AbstractTabFragment {
    /**
     * instance variables
     */
    private final FriendsActivityTopTabModelViewController modelViewController = new FriendsActivityTopTabModelViewController();

    /**
     * default constructor
     */
    public FriendsActivityTopTabFragment() {

    }

    /**
     * @return the screen name used for analytics
     */
    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        // Only the screen name differs from FriendsActivityNowTabFragment.
        return new AnalysisManager.ScreenName("v3_Home_BGMMelodyEnd_Top100");
    }

    /**
     * Overrides to access the instance variable
     * @return modelViewController
     */
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // The same controller instance is returned on every call.
        return modelViewController;
    }

    /**
     * @see AbstractTabFragment
     */
    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null leaves view creation to the lifecycle callback's content view.
        return null;
    }

    /**
     * @see AbstractTabFragment
     */
    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }
}
