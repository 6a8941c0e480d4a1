/*
 * Opens the tabbed screen for a normal genre and hosts its GenreMetaPagerModelViewController.
 * startFragment packs the genre id and title into a Bundle and pushes this fragment onto the
 * activity's fragment stack. The controller later reads those same keys in onRestoreParam, so the
 * key strings here and in the controller must stay equal. Lifecycle and back-key requests both go
 * through getModelViewController, which creates the controller on first use and then returns the
 * same instance.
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

/**
 * v3_카테고리 장르엔드
 * Pager로 구성된다.
 */
public class GenreMetaPagerFragment extends AbstractFragment
{
	public static final String TAG = "GenreMetaPagerFragment";
	/**
	 * These values, "title" and "genreId", match the controller's PARAM_TITLE and PARAM_GENRE_ID,
	 * which read the arguments back.
	 */
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_GENRE_ID = "genreId";

	private GenreMetaPagerModelViewController modelViewController;

	public static void startFragment(FragmentActivity activity, @NonNull String genreId, @NonNull String title)
	{
		// If the activity does not implement StackableAccessible, the call returns silently and
		// nothing opens.
		if(activity instanceof Stackable.StackableAccessible)
		{
			Stackable.StackableAccessible stackable = (Stackable.StackableAccessible) activity;

			Bundle params = new Bundle();
			params.putString(PARAM_GENRE_ID, genreId);
			params.putString(PARAM_TITLE, title);

			// The TAG is passed along with the class and the arguments.
			AppHelper.pushStack(stackable, TAG, GenreMetaPagerFragment.class, params, null);
		}
	}

	public GenreMetaPagerModelViewController getModelViewController()
	{
		if(modelViewController == null)
			modelViewController = new GenreMetaPagerModelViewController();
		return modelViewController;
	}

	@Override
	protected LifeCycleCallback getLifeCycleCallback()
	{
		return getModelViewController();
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
		return getModelViewController();
	}
}
