/*
 * Hosts the home screen by handing its lifecycle callbacks and back-key dispatch to one lazily
 * created HomeModelViewController. Both getters call ensureModelViewController first, so whichever
 * runs first creates the controller and both then return the same instance.
 */
package com.linecorp.linemusic.android.contents.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

public class HomeFragment extends AbstractFragment {

	public static final String TAG = "HomeFragment";

	@Override
	public String getGAScreenName(@Nullable String _GAScreenName) {
		// The argument is ignored; this fixed screen name is always returned.
		return "v3_Home_Main";
	}

	@Override
	protected LifeCycleCallback getLifeCycleCallback() {
		ensureModelViewController();
		return modelViewController;
	}

	@Override
	protected void restoreParam(@NonNull Bundle savedInstanceState) {
	}

	@Nullable
	@Override
	protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}


	@Override
	protected BackKeyListener.BackKeyDispatch getBackEventListener() {
		ensureModelViewController();
		return modelViewController;
	}

	/**
	 * Declared synchronized so that two threads reaching the check at once cannot each create a
	 * controller and hand out different instances.
	 */
	private synchronized void ensureModelViewController() {
		if (modelViewController == null) {
			modelViewController = new HomeModelViewController();
		}
	}

	private HomeModelViewController modelViewController;
}
