/*
 * Opens the taste-editing pager screen and hands all of its behaviour to a lazily built
 * MyTasteEditPagerModelViewController. startFragment packs only the analytics screen name into the
 * arguments and pushes this class onto the stack under TAG. The fragment supplies no view of its
 * own and restores no parameters; lifecycle callbacks and back-key dispatch both go to the same
 * controller instance.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;

public class MyTasteEditPagerFragment extends AbstractPagerFragment {
	public static final String TAG = "MyTasteEditPagerFragment";

	private MyTasteEditPagerModelViewController modelViewController;

	/**
	 * 새로운 MyTasteEditPagerFragment를 실행시킨다.
	 *
	 * @param activity Activity 개체.
	 */
	public static void startFragment(@NonNull final FragmentActivity activity) {
		// Activities that are not Stackable.StackableAccessible are skipped without any error, so
		// no screen is opened.
		if(!(activity instanceof Stackable.StackableAccessible)) return;

		// 파라미터 설정.
		final Bundle arguments = new Bundle();

		// 애널리틱스 스크린 이름.
		arguments.putSerializable("screenName", new AnalysisManager.ScreenName("v3_MyTaste_Edit"));

		// 프레그먼트 실행.
		AppHelper.pushStack((Stackable.StackableAccessible)activity, TAG, MyTasteEditPagerFragment.class, arguments, null);
	}

	//! [Methods - overrided from Fragment]
	@Nullable
	@Override
	public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void restoreParam(@NonNull final Bundle savedInstanceState) {
	}
	//! [Methods - overrided from Fragment]

	//! [Methods - getters]
	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return getModelViewController();
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return getModelViewController();
	}
	//! [Methods - getters]

	//! [Methods - private methods]
	public MyTasteEditPagerModelViewController getModelViewController() {
		// Built on the first request and kept, so getLifeCycleCallback and getBackEventListener
		// hand out one shared controller for the life of this fragment object.
		if(modelViewController == null) {
			modelViewController = new MyTasteEditPagerModelViewController();
		}

		return modelViewController;
	}
	//! [Methods - private methods]
}
