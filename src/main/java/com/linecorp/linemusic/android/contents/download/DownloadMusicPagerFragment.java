/*
 * Pushes a screen of downloaded music, split into tabs, onto the activity's fragment stack and
 * hands its lifecycle and back-key handling to a DownloadMusicPagerModelViewController.
 * startFragment puts the starting tab index, a flag to open the downloader screen on start, and an
 * analytics screen name into the arguments bundle. obtainController later reads the first two of
 * these back to build the controller once. getLifeCycleCallback and getBackEventListener therefore
 * return the same instance.
 */
package com.linecorp.linemusic.android.contents.download;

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

@Deprecated
public class DownloadMusicPagerFragment extends AbstractPagerFragment {

	public static final String TAG = "DownloadMusicPagerFragment";
	
	/**
	 * These argument keys are written by startFragment and read by obtainController, so both sides
	 * must use the same constants.
	 */
	public static final String PARAM_TAB_INDEX = "param_tabIndex";
	public static final String PARAM_SHOW_PROGRESS_FRAGMENT = "param.showProgressFragment";
	
	/**
	 * Tab positions, also switched on by the controller's getPage, getPageTitle and
	 * onPageSelected; COUNT_TAB is the page count, one past the last index.
	 */
	public static final int INDEX_TRACK = 0;
	public static final int INDEX_ARTIST = 1;
	public static final int INDEX_ALBUM = 2;
	public static final int INDEX_PLAYLIST = 3;
	
	public static final int COUNT_TAB = 4;

	public static void startFragment(FragmentActivity activity) {
		startFragment(activity, INDEX_TRACK, false);
	}	
	
	/**
	 * Does nothing when the activity can't host stacked fragments. tabIndex is not range-checked
	 * here and reaches the controller's getDefaultPageIndex unchanged.
	 */
	public static void startFragment(FragmentActivity activity, int tabIndex, boolean showProgressFragment) {
		if (!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}

		Stackable.StackableAccessible stackableAccesible = (Stackable.StackableAccessible) activity;

		Bundle args = new Bundle();
		args.putInt(DownloadMusicPagerFragment.PARAM_TAB_INDEX, tabIndex);
		args.putBoolean(DownloadMusicPagerFragment.PARAM_SHOW_PROGRESS_FRAGMENT, showProgressFragment);
		args.putSerializable("screenName", new AnalysisManager.ScreenName("v3_My_Downloaded"));

		AppHelper.pushStack(stackableAccesible, DownloadMusicPagerFragment.TAG, DownloadMusicPagerFragment.class, args, null);
	}
	
	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		return obtainController();
	}

	private DownloadMusicPagerModelViewController controller;
	
	/**
	 * Builds the controller on first use and caches it. It relies on the arguments having been
	 * set, as startFragment does; a missing tab index reads as 0, which is INDEX_TRACK, and a
	 * missing flag reads as false.
	 */
	private DownloadMusicPagerModelViewController obtainController() {
		if (controller == null) {
			Bundle param = getArguments();
			int tabIndex = param.getInt(PARAM_TAB_INDEX);
			boolean showProgressFragment = param.getBoolean(PARAM_SHOW_PROGRESS_FRAGMENT, false);
			controller = new DownloadMusicPagerModelViewController(tabIndex, showProgressFragment);
		}

		return controller;
	}
	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return obtainController();
	}

	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle args) {
		return;
	}
}
