/*
 * Offline pager screen whose view, lifecycle callbacks and back-key handling all come from one
 * lazily built OfflinePagerModelViewController. startFragment packs the focused tab and a
 * progress-fragment flag into a Bundle and pushes this fragment onto the activity's stack.
 * getController reads the Bundle back the first time it is needed.
 */
package com.linecorp.linemusic.android.contents.offline;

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
import com.linecorp.linemusic.android.helper.AppHelper;

public class OfflinePagerFragment extends AbstractPagerFragment
{

	public static final String TAG = "OfflinePagerFragment";

	public static final String PARAM_FOCUSED_TAB = "param.focusedTab";
	public static final String PARAM_SHOW_PROGRESS_FRAGMENT = "param.showProgressFragment";

	/**
	 * Opens on the TRACK tab with no progress fragment.
	 */
	public static void startFragment(FragmentActivity activity)
	{
		startFragment(activity, Tab.TRACK, false);
	}

	public static void startFragment(FragmentActivity activity, Tab focusedTab, boolean showProgressFragment)
	{
		// Activities that do not implement Stackable.StackableAccessible are ignored and nothing
		// is pushed.
		if(activity instanceof Stackable.StackableAccessible)
		{
			Stackable.StackableAccessible stackWrapper = (Stackable.StackableAccessible)activity;

			Bundle param = new Bundle();
			// The controller's Tab value is stored, not this class's Tab, which is why
			// getController casts it back to OfflinePagerModelViewController.Tab.
			param.putSerializable(PARAM_FOCUSED_TAB, focusedTab.convertedEnum);
			param.putBoolean(PARAM_SHOW_PROGRESS_FRAGMENT, showProgressFragment);

			param.putString("gaScreenName", "v3_My_Offline");

			AppHelper.pushStack(stackWrapper, TAG, OfflinePagerFragment.class, param, null);
		}
	}

	private OfflinePagerModelViewController controller;

	/**
	 * Built once and shared by both getters, so lifecycle and back-key events reach the same
	 * controller; without arguments the default constructor is used.
	 */
	private OfflinePagerModelViewController getController()
	{
		if(controller == null)
		{
			Bundle arg = getArguments();
			if(arg != null)
			{
				OfflinePagerModelViewController.Tab focusedTab = (OfflinePagerModelViewController.Tab)arg.getSerializable(PARAM_FOCUSED_TAB);
				boolean showProgressFragment = arg.getBoolean(PARAM_SHOW_PROGRESS_FRAGMENT, false);

				// Generate Controller
				controller = new OfflinePagerModelViewController(focusedTab, showProgressFragment);
			}
			else
			{
				controller = new OfflinePagerModelViewController();
			}
		}

		return controller;
	}

	@Override
	protected LifeCycleCallback getLifeCycleCallback()
	{
		return getController();
	}

	@Override
	protected BackKeyListener.BackKeyDispatch getBackEventListener()
	{
		return getController();
	}

	@Override
	protected void restoreParam(@NonNull Bundle param)
	{
	}

	@Nullable
	@Override
	protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return null; // View는 Controller가 관리한다.
	}

	/**
	 * Each tab wraps the matching controller Tab; getTabCount returns the number of values,
	 * currently three.
	 */
	public enum Tab
	{
		TRACK(OfflinePagerModelViewController.Tab.TRACK),
		ALBUM(OfflinePagerModelViewController.Tab.ALBUM),
		PLAYLIST(OfflinePagerModelViewController.Tab.PLAYLIST);

		public final OfflinePagerModelViewController.Tab convertedEnum;

		Tab(OfflinePagerModelViewController.Tab convertedEnum)
		{
			this.convertedEnum = convertedEnum;
		}

		public static int getTabCount()
		{
			return values().length;
		}
	}
}
