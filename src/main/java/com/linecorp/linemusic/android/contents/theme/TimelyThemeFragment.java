/*
 * Hosts the timely recommend list as a screen on the app's fragment stack. It builds no view of
 * its own and hands both lifecycle callbacks and back-key dispatch to one
 * TimelyThemeModelViewController, which loads and shows the content. Its analytics screen name is
 * fixed, whatever the current screen is.
 */
package com.linecorp.linemusic.android.contents.theme;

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
import com.linecorp.linemusic.android.helper.AppHelper;

public class TimelyThemeFragment extends AbstractFragment {

	public static final String TAG = "TimelyThemeFragment";

	/**
	 * One controller per fragment instance, returned both as the lifecycle callback and as the
	 * back-key dispatcher.
	 */
	private final TimelyThemeModelViewController modelViewController = new TimelyThemeModelViewController();

	/**
	 * On an activity that is not StackableAccessible this call does nothing. Otherwise the
	 * fragment is pushed under TAG with both extra arguments null.
	 */
	public static void startFragment(FragmentActivity fragmentActivity) {
		// This fragment is only for Stackable.
		if (fragmentActivity instanceof Stackable.StackableAccessible) {
			Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) fragmentActivity;
			AppHelper.pushStack(stackable, TAG, TimelyThemeFragment.class, null, null);
		}
	}

	@Override
	public String getGAScreenName(@Nullable String currentScreen) {
		return "v3_Home_RecommendEnd";
	}

	@Override
	protected LifeCycleCallback getLifeCycleCallback() {
		return modelViewController;
	}

	@Override
	protected void restoreParam(@NonNull Bundle savedInstanceState) {
	}

	@Nullable
	@Override
	protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns null so that the view comes from the controller's onCreateContentView.
		return null;
	}

	@Override
	protected BackKeyListener.BackKeyDispatch getBackEventListener() {
		return modelViewController;
	}
}
