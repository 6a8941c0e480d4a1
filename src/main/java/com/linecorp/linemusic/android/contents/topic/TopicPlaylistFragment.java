/*
 * Opens a topic's playlist screen by pushing this fragment onto the activity's stack, with an id
 * and an optional colour in its arguments. The fragment builds no view of its own. It returns one
 * TopicPlaylistModelViewController instance both as its lifecycle callback and as its back-key
 * dispatcher, so that controller carries the screen's data and behaviour.
 */
package com.linecorp.linemusic.android.contents.topic;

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

public class TopicPlaylistFragment extends AbstractFragment
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Constants  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static final String TAG = "TopicAlbumFragment";


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Variables  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	private final TopicPlaylistModelViewController modelViewController = new TopicPlaylistModelViewController();


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Custom Methods  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void startFragment(FragmentActivity activity, String artistId, String dominantColor)
	{
		// Activities that cannot host the stack are ignored: nothing is pushed and no error is
		// raised.
		if(!(activity instanceof Stackable.StackableAccessible))
		{
			return;
		}

		Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)activity;

		Bundle bundle = new Bundle();
		// These keys match the ones TopicPlaylistModelViewController.onRestoreParam reads. The
		// value passed as artistId becomes the controller's request path argument. A null
		// dominantColor is still stored under its key.
		bundle.putString("id", artistId);
		bundle.putString("dominantColor", dominantColor);

		AppHelper.pushStack(stackableAccessible, TAG, TopicPlaylistFragment.class, bundle, null);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Parameter Setting  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void restoreParam(@NonNull Bundle bundle)
	{

	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Measuring  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	@Nullable
	public AnalysisManager.ScreenName getScreenName()
	{
		// Screen name reported for analytics; it matches the category the controller logs when a
		// playlist is tapped.
		return new AnalysisManager.ScreenName("v3_Home_TopicsEnd_Playlists");
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// View  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	@Nullable
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return null;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Etc  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public LifeCycleCallback getLifeCycleCallback()
	{
		return modelViewController;
	}

	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener()
	{
		return modelViewController;
	}
}
