/*
 * Screen shell that owns a FriendsActivityNowModelViewController and hands it to the framework as
 * the lifecycle callback. It reports a fixed analytics screen name. startFragment opens the screen
 * by pushing this class onto the activity's fragment stack.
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

public class FriendsActivityNowFragment extends AbstractFragment {

    private FriendsActivityNowModelViewController modelViewController = new FriendsActivityNowModelViewController();

    /**
     * Only activities implementing Stackable.StackableAccessible can show this screen; for any
     * other activity, null included, nothing happens.
     */
    public static void startFragment(FragmentActivity activity) {
        if (activity instanceof Stackable.StackableAccessible) {
            AppHelper.pushStack(
                    (Stackable.StackableAccessible) activity,
                    "AbstractFragment",
                    FriendsActivityNowFragment.class,
                    null,
                    null
            );
        }
    }

    /**
     * There is nothing to restore, since startFragment passes null for both of its last two
     * arguments.
     */
    @Override
    public void restoreParam(@NonNull Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // A new ScreenName object is created on every call, always with the same value.
        return new AnalysisManager.ScreenName("v3_Home_BGMMelodyEnd_Top100");
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // The same controller instance serves the fragment for its whole life; it is created
        // together with the fragment.
        return modelViewController;
    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        // No back-key dispatch is provided.
        return null;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This fragment builds no view of its own here.
        return null;
    }
}
