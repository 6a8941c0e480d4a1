/*
 * Opens the end screen for a theme genre and hosts a GenrePopularPlaylistController. startFragment
 * pushes this fragment onto the activity's stack with the genre id and a fixed title string, which
 * is the same string this fragment reports as its analytics screen name. The controller is created
 * on first use and serves as both the lifecycle callback and the back-key dispatcher.
 */
package com.linecorp.linemusic.android.contents.category;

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
import com.linecorp.linemusic.android.helper.AppHelper;

import unnamed.GenrePopularPlaylistController;

/**
 * v3_카테고리 테마엔드
 */
public class GenreMoodEndFragment extends AbstractFragment
{
	public static final String TAG = "GenreMoodEndFragment";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_GENRE_ID = "genreId";

	private GenrePopularPlaylistController modelViewController;

	public static void startFragment(FragmentActivity activity, @NonNull String genreId)
	{
		// Activities that do not implement StackableAccessible are skipped silently, so nothing
		// opens for them.
		if(activity instanceof Stackable.StackableAccessible)
		{
			Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;

			Bundle params = new Bundle();
			// The genre id is the only argument that varies between theme genres.
			params.putString(PARAM_GENRE_ID, genreId);
			// 고정값이다.
			params.putString(PARAM_TITLE, "v3_Category_ThemeEnd");

			AppHelper.pushStack(stackable, TAG, GenreMoodEndFragment.class, params, null);
		}
	}

	private GenrePopularPlaylistController initModelViewController()
	{
		// Lazy creation gives getLifeCycleCallback and getBackEventListener the same controller,
		// whichever the base class calls first.
		if(modelViewController == null)
			modelViewController = new GenrePopularPlaylistController();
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

	}

	@Override
	@Nullable
	protected View onGenerateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return null;
	}

	@Override
	protected BackKeyListener.BackKeyDispatch getBackEventListener()
	{
		return initModelViewController();
	}

	@Override
	public String getGAScreenName(@Nullable String callerGAScreenName)
	{
		return "v3_Category_ThemeEnd";
	}
}
