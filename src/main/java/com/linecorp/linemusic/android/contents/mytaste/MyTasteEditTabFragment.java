/*
 * Serves one tab of the taste-editing pager, identified by a TabType that newInstance stores in
 * the fragment arguments. The type is read back only when getModelViewController is first called,
 * and that call also builds the tab's controller. TabType ties each tab to its ApiRaw request. Its
 * constant order (SELECTED, then PLAYED) matches the page positions 0 and 1 used by the pager
 * controller. getScreenName picks the analytics name from the same field.
 */
package com.linecorp.linemusic.android.contents.mytaste;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.util.JavaUtils;

public class MyTasteEditTabFragment extends AbstractTabFragment {
	public static final String PARAM_TAB_TYPE = "tabType";

	/**
	 * The pager sizes itself from values().length, so adding a constant also requires a matching
	 * page position in the pager controller.
	 */
	public enum TabType {
		SELECTED {
			@Override
			public ApiRaw getApiRaw() {
				return ApiRaw.GET_MY_TASTE_SELECTED_MANUAL;
			}
		},
		PLAYED {
			@Override
			public ApiRaw getApiRaw() {
				return ApiRaw.GET_MY_TASTE_SELECTED_PLAYED;
			}
		};
		
		public abstract ApiRaw getApiRaw();
	}

	/**
	 * Stays SELECTED until saveBackStackName reads the argument on the first
	 * getModelViewController call.
	 */
	private TabType tabType = TabType.SELECTED;

	private AbstractModelViewController<?> modelViewController;

	/**
	 * The type travels in the arguments bundle rather than a field, so it is read back from there
	 * when the controller is first requested.
	 */
	public static MyTasteEditTabFragment newInstance(final TabType tabType) {
		final MyTasteEditTabFragment fragment = new MyTasteEditTabFragment();
		final Bundle arguments = new Bundle();
		arguments.putSerializable(PARAM_TAB_TYPE, tabType);
		fragment.setArguments(arguments);
		return fragment;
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

	//! [Methods - overrided from AbstractTabFragment]
	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return getModelViewController();
	}

	@Override
	@Nullable
	public AnalysisManager.ScreenName getScreenName() {
		// Reads the field as it stands; before getModelViewController has run, this is still the
		// SELECTED default.
		switch(tabType) {
			case SELECTED:
				return new AnalysisManager.ScreenName("v3_MyTaste_Edit_Customize");
			case PLAYED:
				return new AnalysisManager.ScreenName("v3_MyTaste_Edit_BasedOnHistory");
		}
		return null;
	}
	//! [Methods - overrided from AbstractTabFragment]

	//! [Methods - private methods]
	public AbstractModelViewController<?> getModelViewController() {
		if(modelViewController == null) {
			// Arguments are read here, just before the first controller is built, rather than in
			// restoreParam, which does nothing.
			saveBackStackName(getArguments());

			// Both known types build a MyTasteEditTabModelViewController; only an unmatched value
			// reaches the default branch.
			switch(tabType) {
				case SELECTED:
					modelViewController = new MyTasteEditTabModelViewController();
					break;
				case PLAYED:
					modelViewController = new MyTasteEditTabModelViewController();
					break;
				default:
					JavaUtils.throwException("Unsupported type:", tabType);
					return null;
			}
		}

		return modelViewController;
	}

	// 인자에서 탭 타입을 읽어온다.
	private void saveBackStackName(final Bundle arguments) {
		// Null arguments keep the current type, which is SELECTED by default.
		if(arguments == null) return;

		// A bundle without this key yields null, and the following switch on a null enum would
		// then throw NullPointerException.
		tabType = (TabType)arguments.getSerializable(PARAM_TAB_TYPE);
	}
	//! [Methods - private methods]
}
