/*
 * One tab of the genre pager, which picks its controller from a content-type number stored in its
 * arguments. newInstance writes the content type, genre id, title and analytics screen name into a
 * Bundle, reusing the pager controller's key constants for the id and title. On the first
 * lifecycle request, initModelViewController reads the content type back. Songs gets a
 * GenreSongTabModelViewController, and every other value, including playlist and undefined, gets
 * the playlist controller.
 */
package com.linecorp.linemusic.android.contents.category;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.LifeCycleCallback;

import unnamed.GenrePlaylistTabModelViewController;
import unnamed.GenreSongTabModelViewController;

/**
 * v3_카테고리 장르엔드
 */

public class GenreMetaTabFragment extends AbstractTabFragment
{
	public static final int CONTENT_TYPE_UNDEFINED = 0;
	public static final int CONTENT_TYPE_SONGS = 1;
	/**
	 * Evaluates to 2.
	 */
	public static final int CONTENT_TYPE_PLAYLIST = CONTENT_TYPE_SONGS + 1;

	private AbstractTabModelViewController<?> modelViewController;
	private int contentType = CONTENT_TYPE_UNDEFINED;

	public static GenreMetaTabFragment newInstance(int contentType, String id, String title, String gaScreenName)
	{
		GenreMetaTabFragment newFragment = new GenreMetaTabFragment();

		Bundle args = new Bundle();
		args.putInt("contentType", contentType);
		args.putString(GenreMetaPagerModelViewController.PARAM_GENRE_ID, id);
		args.putString(GenreMetaPagerModelViewController.PARAM_TITLE, title);
		args.putString("gaScreenName", gaScreenName);
		newFragment.setArguments(args);

		return newFragment;
	}

	private AbstractTabModelViewController<?> initModelViewController()
	{
		if(modelViewController == null)
		{
			// The type comes from the arguments, not from saved state. The fragment must have been
			// created through newInstance, because getArguments() returning null would throw a
			// NullPointerException here.
			contentType = getArguments().getInt("contentType", CONTENT_TYPE_UNDEFINED);
			// Only CONTENT_TYPE_SONGS is tested, so CONTENT_TYPE_PLAYLIST and
			// CONTENT_TYPE_UNDEFINED both fall through to the playlist controller.
			if(contentType == CONTENT_TYPE_SONGS)
				modelViewController = new GenreSongTabModelViewController();
			else
				modelViewController = new GenrePlaylistTabModelViewController();
		}

		return modelViewController;
	}

	@Override
	protected LifeCycleCallback getLifeCycleCallback()
	{
		return initModelViewController();
	}

	@Override
	protected void restoreParam(@NonNull Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			// Only the field changes here; a controller that already exists is not rebuilt to
			// match the restored type.
			contentType = savedInstanceState.getInt("contentType", CONTENT_TYPE_UNDEFINED);
		}
	}

	@Override
	@Nullable
	protected View onGenerateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return null;
	}

}
