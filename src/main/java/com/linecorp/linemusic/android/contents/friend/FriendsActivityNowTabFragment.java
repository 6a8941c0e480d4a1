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
 * Tab fragment showing what friends are listening to now.
 * The content is handled by FriendsActivityNowTabModelViewController.
 */
@Deprecated
public class FriendsActivityNowTabFragment extends AbstractTabFragment{
    /**
     * instance variable
     */
    private final FriendsActivityNowTabModelViewController modelViewController = new FriendsActivityNowTabModelViewController();

    /**
     * default constructor
     */
    public FriendsActivityNowTabFragment() {
    }

    /**
     * @return the screen name used for analytics
     */
    @Override
    @Nullable
    public AnalysisManager.ScreenName getScreenName() {
        // The screen name is rebuilt on every call; it differs from the tab-selection event
        // category logged by the controller.
        return new AnalysisManager.ScreenName("v3_Home_BGMMelodyEnd_FriendsNow");
    }

    /**
     * Overrides to access the instance variable
     * @return modelViewController
     */
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // The same controller instance is returned for the fragment's whole life, so its state
        // survives repeated calls.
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
