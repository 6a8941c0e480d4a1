/*
 * Pager fragment that hosts the My Playlists screen. It can be opened by pushing it onto the
 * activity's fragment stack, and it hands its lifecycle callbacks and back-key handling to one
 * MyPlaylistPagerModelViewController, which it creates lazily. It keeps no parameters and
 * generates no view of its own.
 */
package com.linecorp.linemusic.android.contents.mymusic;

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

public class MyPlaylistPagerFragment extends AbstractPagerFragment
{
	/**
	 * Used as the stack tag when the fragment is pushed.
	 */
	public static final String TAG = "MyPlaylistPagerFragment";

	private MyPlaylistPagerModelViewController modelViewController;

	public static void startFragment(FragmentActivity activity)
	{
		// Activities that do not implement StackableAccessible are ignored, so nothing opens for
		// them.
		if (activity instanceof Stackable.StackableAccessible)
		{
			AppHelper.pushStack((Stackable.StackableAccessible)activity, TAG, MyPlaylistPagerFragment.class, null, null);
		}
	}

	@Override
	protected LifeCycleCallback getLifeCycleCallback()
	{
		// Lifecycle callbacks and back-key dispatch come from the same controller instance, so
		// both see the same view mode and toolbar.
		return getModelViewController();
	}

	@Override
	protected void restoreParam(@NonNull Bundle bundle)
	{
		/* do nothing */
	}

	@Nullable
	@Override
	protected View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return null;
	}

	@Override
	protected BackKeyListener.BackKeyDispatch getBackEventListener()
	{
		return getModelViewController();
	}

	public MyPlaylistPagerModelViewController getModelViewController()
	{
		// Created on the first call from any of the getters and then kept for the fragment's
		// lifetime.
		if (modelViewController == null)
		{
			modelViewController = new MyPlaylistPagerModelViewController();
		}

		return modelViewController;
	}
}
