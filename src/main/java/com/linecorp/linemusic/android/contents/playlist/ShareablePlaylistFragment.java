/*
 * Opens a screen for picking a playlist to make public, with the work done by a
 * PublicPlaylistSelectController created in the constructor. startFragment pushes this fragment
 * onto the activity's stack along with an optional screen name. The same controller instance
 * answers both the lifecycle and the back-key getters.
 */
package com.linecorp.linemusic.android.contents.playlist;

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

import unnamed.PublicPlaylistSelectController;

public class ShareablePlaylistFragment extends AbstractFragment
{

	public static final String TAG = "ShareablePlaylistFragment";

	public static void startFragment(FragmentActivity baseActivity, AnalysisManager.ScreenName screenName) {
		// Activities without StackableAccessible are ignored, and nothing is pushed.
		if(!(baseActivity instanceof Stackable.StackableAccessible)) {
			return;
		}

		Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)baseActivity;

		final Bundle bundle;
		// With no screen name, no Bundle is built at all and null is passed to pushStack.
		if(screenName != null) {
			bundle = new Bundle();
			bundle.putSerializable("screenName", screenName);
		} else {
			bundle = null;
		}

		AppHelper.pushStack(stackableAccessible,
				"ShareablePlaylistFragment",
				ShareablePlaylistFragment.class,
				bundle,
				null);
	}

	private final PublicPlaylistSelectController controller;


	public ShareablePlaylistFragment() {
		super();

		controller = new PublicPlaylistSelectController();
	}

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/**
	 * Nothing is read from the bundle here, so this class makes no use of the screen name passed
	 * to startFragment.
	 */
	@Override
	public void restoreParam(@NonNull Bundle bundle) {

	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return controller;
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return controller;
	}

	@Override
	@Nullable
	public AnalysisManager.ScreenName getScreenName() {
		// The reported screen name is always this fixed value, whatever was given to
		// startFragment.
		return new AnalysisManager.ScreenName("v3_SelectPlaylistToPublicLayer");
	}
}
