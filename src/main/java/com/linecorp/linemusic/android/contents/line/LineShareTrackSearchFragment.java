/*
 * Opens the share track search screen. startFragment pushes this fragment onto a stackable
 * activity with the package id and launch mode as arguments. The fragment builds no view itself.
 * Lifecycle callbacks and back-key handling both go to one lazily created
 * LineShareTrackSearchModelViewController. The launch mode saved in the arguments is read back
 * later to pick the analytics screen name.
 */
package com.linecorp.linemusic.android.contents.line;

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

public class LineShareTrackSearchFragment extends AbstractFragment {

	public static final String TAG = LineSharePagerFragment.class
			.getSimpleName();

	/**
	 * 해당 Fragment를 시작한다.
	 * 
	 * @param activity
	 *            FragmentActivity
	 */
	public static void startFragment(FragmentActivity activity, String packageId, LineSharePagerFragment.LaunchMode launchMode) {
		// Does nothing when the activity cannot stack fragments, so callers get no error and no
		// screen.
		if (!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}

		Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible) activity;

		Bundle params = new Bundle();
		// getScreenName reads "launchMode" back from these arguments; the enum is stored as a
		// Serializable.
		params.putString("id", packageId);
		params.putSerializable("launchMode", launchMode);

		AppHelper.pushStack(stackableAccessible, "LineSharePagerFragment",
				LineShareTrackSearchFragment.class, params, null);
	}

	private LineShareTrackSearchModelViewController modelViewController;

	@Nullable @Override
	public View onGenerateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return getModelViewController();
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return getModelViewController();
	}

	public LineShareTrackSearchModelViewController getModelViewController() {
		// Created on first use and then reused, so the lifecycle callback and the back-key
		// listener are always the same object.
		if (modelViewController == null) {
			modelViewController = new LineShareTrackSearchModelViewController(this);
		}

		return modelViewController;
	}

	@Nullable
	@Override
	public AnalysisManager.ScreenName getScreenName() {
		final Bundle bundle = getArguments();
		if (bundle == null) {
			return null;
		}

		// Without a "launchMode" argument, or with a mode not listed below, no screen name is
		// reported.
		if (bundle.containsKey("launchMode")) {
			LineSharePagerFragment.LaunchMode launchMode =
					(LineSharePagerFragment.LaunchMode) bundle.getSerializable("launchMode");

			switch (launchMode) {
				case CHAT_ROOM:
					return new AnalysisManager.ScreenName("v3_Chatroom_Search");

				case TIMELINE_POST:
				case TIMELINE_POST_SECURE:
					return new AnalysisManager.ScreenName("v3_Timeline_Search");

				case PROFILE_SETTING:
					return new AnalysisManager.ScreenName("v3_BGM_Search");

				case CHAT_ROOM_BGM:
					return new AnalysisManager.ScreenName("v3_ChatroomBGM_Search");
			}
		}

		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle bundle) {

	}

}
