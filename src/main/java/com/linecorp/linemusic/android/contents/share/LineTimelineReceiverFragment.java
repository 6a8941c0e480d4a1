/*
 * Opens the screen that LineTimelineFragment.handleReceiverChoice uses for choosing a timeline
 * share receiver, and hands its lifecycle and back-key events to a ShareTimelineGroupController.
 * startFragment pushes it onto the host's fragment stack only when the activity is
 * StackableAccessible, and the bundle holds nothing but a screen name.
 */
package com.linecorp.linemusic.android.contents.share;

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

import unnamed.ShareTimelineGroupController;

public class LineTimelineReceiverFragment extends AbstractFragment {

    /**
     * One controller instance is returned as both the lifecycle callback and the back-key
     * dispatcher, so both kinds of event reach the same object.
     */
    private final ShareTimelineGroupController eventHandler = new ShareTimelineGroupController();

    public static void startFragment(FragmentActivity activity) {

        if(!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }

        Stackable.StackableAccessible accessible = (Stackable.StackableAccessible)activity;

        Bundle bundle = new Bundle();
        bundle.putSerializable("screenName",
                               new AnalysisManager.ScreenName("v3_ShareOnTimelineLayer_ShareWith"));

        // Pushed under the tag "AbstractFragment" rather than a tag of its own.
        AppHelper.pushStack(accessible, "AbstractFragment", LineTimelineReceiverFragment.class, bundle, null);
    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        return eventHandler;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return null;
    }

    /**
     * The bundle carries only the screen name, so there is nothing to restore here.
     */
    @Override
    public void restoreParam(@NonNull Bundle bundle) {

    }

    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return eventHandler;
    }
}
