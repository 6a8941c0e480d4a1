/*
 * Shows the full list of recommended playlists as a stacked screen. startFragment pushes it onto
 * the activity's stack with no arguments, and one NewPlaylistModelViewController, created with the
 * fragment, handles both its lifecycle and its back-key events. The fragment builds no view of its
 * own, since onGenerateView returns null, and restoreParam reads nothing.
 */
package com.linecorp.linemusic.android.contents.newrelease;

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

public class NewPlaylistFragment extends AbstractFragment {
    
    public static final String TAG = "NewPlaylistFragment";

    private final NewPlaylistModelViewController modelViewController
            = new NewPlaylistModelViewController();
    
    /**
     * Opens the screen with animation on.
     */
    public static void startFragment(FragmentActivity activity) {
        startFragment(activity, true);
    }
    
    public static void startFragment(FragmentActivity activity, boolean animation) {
        // If the activity does not implement StackableAccessible, nothing is pushed and the call
        // returns quietly.
        if (!(activity instanceof Stackable.StackableAccessible)) {
            return;
        }
        
        // The fragment is pushed under TAG with a null arguments bundle, so restoreParam has
        // nothing to read.
        AppHelper.pushStack((Stackable.StackableAccessible) activity, TAG, NewPlaylistFragment.class, null, null, animation);
    }
    
    @Nullable
    @Override
    public AnalysisManager.ScreenName getScreenName() {
        // A new ScreenName object is built on each call; the same name is used for the click event
        // in the controller.
        return new AnalysisManager.ScreenName("v3_Home_PlaylistPicksEnd");
    }

    @Override
    public void restoreParam(@NonNull Bundle arguments) {

    }

    @Override
    public LifeCycleCallback getLifeCycleCallback() {
        // The same controller instance is returned here and as the back-event listener, so both
        // roles share its state.
        return modelViewController;
    }
    
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return modelViewController;
    }

    @Nullable
    @Override
    public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }
    
}
