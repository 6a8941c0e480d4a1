/*
 * Pushes the taste summary screen onto the activity's stack, with an analytics screen name in its
 * arguments. Lifecycle and back-key handling both go to one MyTasteSummaryModelViewController.
 * getLifeCycleCallback and getBackEventListener both reach it through getModelViewController, so
 * whichever is called first creates the controller, and both then return the same instance.
 */
package com.linecorp.linemusic.android.contents.mytaste;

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
 * Stack fragment for the taste summary (genres and artists); its work is delegated to one lazily
 * made controller.
 */
public class MyTasteSummaryFragment extends AbstractFragment {
	public static final String TAG = "MyTasteSummaryFragment";

	private MyTasteSummaryModelViewController modelViewController;

	public static void startFragment(@NonNull final FragmentActivity activity) {
		// An activity that can't host stacked fragments is skipped without error, and nothing is
		// pushed.
		if(!(activity instanceof Stackable.StackableAccessible)) return;

		final Bundle arguments = new Bundle();
		// The screen name travels as a serializable Bundle argument; restoreParam reads nothing
		// back from the arguments.
		arguments.putSerializable("screenName", new AnalysisManager.ScreenName("v3_MyTaste_Main"));

		AppHelper.pushStack((Stackable.StackableAccessible)activity, TAG, MyTasteSummaryFragment.class, arguments, null);
	}

	@Nullable
	@Override
	public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void restoreParam(@NonNull final Bundle arguments) {
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return getModelViewController();
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return getModelViewController();
	}

	public MyTasteSummaryModelViewController getModelViewController() {
		// The controller is created on first access rather than at construction, and that one
		// instance serves every later call on this fragment object.
		if(modelViewController == null) {
			modelViewController = new MyTasteSummaryModelViewController();
		}

		return modelViewController;
	}
}
