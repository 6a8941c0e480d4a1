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
import com.linecorp.linemusic.android.model.mytaste.MyTasteArtist;

import java.util.ArrayList;

/**
 * Stack fragment for adding taste artists; all lifecycle and back-key work is delegated to a
 * lazily created model view controller.
 */
public class MyTasteArtistAddFragment extends AbstractFragment {
	public static final String TAG = "MyTasteArtistAddFragment";
	public static final String PARAM_IS_DIRECTLY_ADD = "isDirectlyAdd";
	public static final String PARAM_ARTIST_LIST_BY_MANUAL_SELECTED = "artistListByManualSelected";

	private MyTasteArtistAddModelViewController modelViewController;

	/**
	 * 새로운 MyTasteArtistAddFragment를 실행시킨다.
	 *
	 * @param activity 	Activity 개체.
	 * @param isDirectlyAdd INTRO 아티스트 추가 메뉴에서 접근한 경우 true.
	 */
	public static void startFragment(@NonNull final FragmentActivity activity, final boolean isDirectlyAdd) {
		// Passing null leaves no manually selected list in the arguments.
		startFragment(activity, isDirectlyAdd, null);
	}

	/**
	 * 새로운 MyTasteArtistAddFragment를 실행시킨다.
	 *
	 * @param activity 	Activity 개체.
	 * @param isDirectlyAdd INTRO 아티스트 추가 메뉴에서 접근한 경우 true.
	 * @param artistListByManualSelected 수동으로 선택된 아티스트 리스트.
	 */
	public static void startFragment(@NonNull final FragmentActivity activity,
									 final boolean isDirectlyAdd,
									 final ArrayList<MyTasteArtist> artistListByManualSelected) {
		// Activities that cannot host the fragment stack are ignored silently, so nothing is
		// pushed.
		if(!(activity instanceof Stackable.StackableAccessible)) return;

		// 파라미터 설정.
		final Bundle arguments = new Bundle();
		arguments.putBoolean(PARAM_IS_DIRECTLY_ADD, isDirectlyAdd);
		// A null list is stored as is, so readers of this key must accept null.
		arguments.putParcelableArrayList(PARAM_ARTIST_LIST_BY_MANUAL_SELECTED, artistListByManualSelected);

		// 애널리틱스 스크린 이름.
		final String screenName = isDirectlyAdd ?
				"v3_MyTaste_Edit_Customize_AddArtists_FromIntro" :
				"v3_MyTaste_Edit_Customize_AddArtists";
		// The screen name differs by entry point so analytics can tell an intro add apart from a
		// normal add.
		arguments.putSerializable("screenName", new AnalysisManager.ScreenName(screenName));

		// 프레그먼트 실행.
		AppHelper.pushStack((Stackable.StackableAccessible)activity, TAG, MyTasteArtistAddFragment.class, arguments, null);
	}

	//! [Methods - overrided from Fragment]
	@Nullable
	@Override
	public View onGenerateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Returns no view of its own; the view comes from the model view controller.
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle arguments) {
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
	public MyTasteArtistAddModelViewController getModelViewController() {
		// Created on first use so the lifecycle callback and the back-key listener share one
		// controller instance.
		if(modelViewController == null) {
			modelViewController = new MyTasteArtistAddModelViewController();
		}

		return modelViewController;
	}
	//! [Methods - private methods]
}
