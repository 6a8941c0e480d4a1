/*
 * Opens the track-picking pager screen for a playlist and hosts its controller. startFragment
 * turns a caller's Parameter and a LaunchMode into a
 * PlaylistEditorPagerModelViewController.Parameter, stores it in a Bundle under
 * PARAM_PLAYLIST_EDITOR_PARAMETER, and pushes this fragment onto the activity's stack. The
 * fragment builds no view of its own and restores nothing itself. One lazily created controller
 * serves as both lifecycle callback and back-key dispatcher, so both roles share its state.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractPagerFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.EventListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.app.Stackable;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.AppHelper;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.share.ShareUnit;

import java.io.Serializable;

public class PlaylistEditorPagerFragment
	extends AbstractPagerFragment
{
	public static final String TAG = "PlaylistEditorPagerFragment";
	private PlaylistEditorPagerModelViewController modelViewController;

	/**
	 * All three modes use the same title and button strings. They differ only in the makePublic
	 * and isDirectAppend flags that startFragment sets for each.
	 */
	public static enum LaunchMode
	{
		SELECT(R.string.navi_select_songs, R.string.add),
		SELECT_N_COMMIT(R.string.navi_select_songs, R.string.add),
		SELECT_N_COMMIT_ADD_TO_PLAYLIST(R.string.navi_select_songs, R.string.add);

		public final int titleResId;
		public final int okBtnResId;

		private LaunchMode(int titleResId, int okBtnResId)
		{
			this.titleResId = titleResId;
			this.okBtnResId = okBtnResId;
		}
	}

	/**
	 * Does nothing, without any error, if launchMode or parameter is null or the activity cannot
	 * host stacked fragments. Only playlist and mListener are taken from parameter; its makePublic
	 * is not read here.
	 */
	public static void startFragment(FragmentActivity activity, LaunchMode launchMode, Parameter parameter, AnalysisManager.ScreenName screenName)
	{
		if (launchMode == null || parameter == null || !(activity instanceof Stackable.StackableAccessible))
			return;

		Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)activity;

		Bundle argument = new Bundle();
		PlaylistEditorPagerModelViewController.Parameter viewParameter = new PlaylistEditorPagerModelViewController.Parameter();
		argument.putSerializable(PlaylistEditorPagerModelViewController.PARAM_PLAYLIST_EDITOR_PARAMETER, viewParameter);
		viewParameter.playlist = parameter.playlist;

		// SELECT (false/false) hands the picked tracks back to the screen below. SELECT_N_COMMIT
		// (true/true) appends them at once and marks the playlist public.
		// SELECT_N_COMMIT_ADD_TO_PLAYLIST (false/true) appends them without changing visibility.
		switch (launchMode)
		{
			case SELECT:
				viewParameter.titleResId = launchMode.titleResId;
				viewParameter.okBtnResId = launchMode.okBtnResId;
				viewParameter.makePublic = false;
				viewParameter.isDirectAppend = false;
				break;

			case SELECT_N_COMMIT:
				viewParameter.titleResId = launchMode.titleResId;
				viewParameter.okBtnResId = launchMode.okBtnResId;
				viewParameter.makePublic = true;
				viewParameter.isDirectAppend = true;
				break;

			case SELECT_N_COMMIT_ADD_TO_PLAYLIST:
				viewParameter.titleResId = launchMode.titleResId;
				viewParameter.okBtnResId = launchMode.okBtnResId;
				viewParameter.makePublic = false;
				viewParameter.isDirectAppend = true;
				break;
		}
		// mListener is transient in both Parameter classes, so it is dropped if the bundle is
		// serialized. After that, sendResult finds no listener and reports nothing.
		viewParameter.mListener = parameter.mListener;
		argument.putSerializable(PlaylistEditorPagerModelViewController.PARAM_PLAYLIST_EDITOR_PARAMETER, viewParameter);

		// The tab pages store the screen name under the same "screenName" key.
		if (screenName != null)
			argument.putSerializable("screenName", screenName);

		AppHelper.pushStack(stackableAccessible, PlaylistEditorPagerFragment.TAG, PlaylistEditorPagerFragment.class, argument, null);
	}

	@Override
	public LifeCycleCallback getLifeCycleCallback()
	{
		return getOrCreateModelViewController();
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener()
	{
		return getOrCreateModelViewController();
	}

	/**
	 * Created on first use and then reused, so getLifeCycleCallback and getBackEventListener
	 * return the same object.
	 */
	private PlaylistEditorPagerModelViewController getOrCreateModelViewController()
	{
		if (modelViewController == null)
		{
			modelViewController = new PlaylistEditorPagerModelViewController();
		}
		return modelViewController;
	}

	@Override
	@Nullable
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return null;
	}

	@Override
	public void restoreParam(@NonNull Bundle args)
	{
	}

	/**
	 * Caller-side description of the edit target; startFragment copies only playlist and mListener
	 * from it.
	 */
	public static class Parameter implements Serializable
	{
		private static final long serialVersionUID = -5292960513810970855L;

		public final Playlist playlist;

		final ShareUnit shareUnit;

		@Deprecated
		final boolean makePublic;

		public transient EventListener mListener;

		/**
		 * Both public constructors leave shareUnit null. This one also leaves makePublic false.
		 */
		public Parameter(Playlist playlist, EventListener listener)
		{
			this(playlist, null, false, listener);
		}

		public Parameter(Playlist playlist, boolean isPublic, EventListener listener)
		{
			this(playlist, null, isPublic, listener);
		}

		private Parameter(Playlist playlist, ShareUnit shareUnit, boolean isPublic, EventListener listener)
		{
			this.playlist = playlist;
			this.shareUnit = shareUnit;
			this.makePublic = isPublic;
			this.mListener = listener;
		}
	}
}
