/*
 * Opens a list of playlists recommended for one playlist id. startFragment packs the id, a
 * dominant color and a screen name into a Bundle and pushes this fragment onto the activity's
 * stack. A lazily created RecommendationPlaylistListModelViewController then serves as both the
 * lifecycle callback and the back-key dispatcher. The bundle keys are the same ones that
 * controller reads in onRestoreParam.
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

/**
 * Fragment that lists recommended playlists
 *
 */
public class RecommendationPlaylistListFragment extends AbstractFragment {

	public static void startFragment(FragmentActivity baseActivity, @NonNull String id, String dominantColor, AnalysisManager.ScreenName screenName) {

		// Activities that do not implement StackableAccessible get no fragment; the call just
		// returns.
		if(!(baseActivity instanceof Stackable.StackableAccessible)) {
			return;
		}

		Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)baseActivity;

		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("dominantColor", dominantColor);
		// dominantColor and screenName are stored as given, null included.
		bundle.putSerializable("screenName", screenName);

		AppHelper.pushStack(stackableAccessible,
				"RecommendationPlaylistListFragment",
				RecommendationPlaylistListFragment.class,
				bundle,
				null);
	}

	public static final String TAG = "RecommendationPlaylistListFragment";

	private RecommendationPlaylistListModelViewController modelViewController;

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return getOrCreateModelViewController();
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return getOrCreateModelViewController();
	}

	/**
	 * Both getters go through here, so one controller is created on first use and then shared by
	 * lifecycle and back-key handling.
	 */
	private RecommendationPlaylistListModelViewController getOrCreateModelViewController() {
		if (modelViewController == null) {
			modelViewController = new RecommendationPlaylistListModelViewController();
		}
		return modelViewController;
	}
}
