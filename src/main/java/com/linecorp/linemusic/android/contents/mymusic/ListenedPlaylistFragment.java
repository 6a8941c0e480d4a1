/*
 * Shows the recently played track list as a stackable screen. startFragment pushes it onto the
 * activity's stack, and only activities implementing Stackable.StackableAccessible are accepted.
 * Lifecycle and back-key handling go to one ListenedPlaylistModelViewController, which is created
 * lazily and shared. The fragment inflates no view of its own and restores no arguments.
 */
package com.linecorp.linemusic.android.contents.mymusic;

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

/**
 * Fragment class for ListenedPlaylistFragment
 */
public class ListenedPlaylistFragment extends AbstractFragment {
	public static final String TAG = "ListenedPlaylistFragment";
	
	private ListenedPlaylistModelViewController modelViewController;

	/**
	 * Any other kind of activity is ignored without error, so no screen opens for it.
	 */
	public static void startFragment(final FragmentActivity activity) {
		if (!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}

		final Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;
		// Both trailing arguments are null, which is why restoreParam has nothing to read back.
		AppHelper.pushStack(stackable, TAG, ListenedPlaylistFragment.class, null, null);
	}
	
    @Override
    public LifeCycleCallback getLifeCycleCallback() {
    	return getModelViewController();
    }
    
    @Override
    public BackKeyListener.BackKeyDispatch getBackEventListener() {
        return getModelViewController();
    }
    
    /**
     * Lazy creation means the lifecycle callback and the back-key dispatcher get the same
     * controller instance, whichever is requested first.
     */
    public ListenedPlaylistModelViewController getModelViewController() {
	if (modelViewController == null) {
	    modelViewController = new ListenedPlaylistModelViewController();
	}
	return modelViewController;
    }

	@Override
	@Nullable
	public AnalysisManager.ScreenName getScreenName() {
		return new AnalysisManager.ScreenName("v3_Home_RecentlyPlayedEnd");
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {
	}

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning null means the fragment itself contributes no view here.
		return null;
	}
}
