/*
 * Puts a genre playlist screen on the activity's fragment stack, passing the genre id, the genre
 * type code, the title and an optional screen name as arguments. The fragment creates no view of
 * its own and reads none of its arguments. Life-cycle and back-key handling both go to one
 * GenrePopularPlaylistController instance.
 */
package com.linecorp.linemusic.android.contents.search.genre;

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
import com.linecorp.linemusic.android.model.genre.GenreType;

import unnamed.GenrePopularPlaylistController;

public class GenrenEndPlaylistFragment extends AbstractFragment {
	public static final String TAG = "GenreMoodEndFragment";
	public static final String	PARAM_GENRE_ID	= "genreId";
	public static final String	PARAM_GENRE_TYPE	= "genreType";
	public static final String	PARAM_TITLE	= "title";
	
	private final GenrePopularPlaylistController controller = new GenrePopularPlaylistController();
	
	public static void startFragment(FragmentActivity activity, @NonNull GenreType genreType,
									 @NonNull String genreId, String title) {
		startFragment(activity, genreType, genreId, title, null);
	}
	
	public static void startFragment(FragmentActivity activity, @NonNull GenreType genreType,
									 @NonNull String genreId, String title, @Nullable AnalysisManager.ScreenName screenName) {
		// Returns without doing anything when the activity cannot hold a fragment stack, so the
		// caller gets no sign that nothing opened.
		if (!(activity instanceof Stackable.StackableAccessible)) {
			return;
		}
		final Stackable.StackableAccessible stackableAccessible = (Stackable.StackableAccessible)activity;
		final Bundle bundle = new Bundle();
		bundle.putString(PARAM_GENRE_ID, genreId);
		bundle.putString(PARAM_TITLE, title);
		// The genre type is stored as its code string, not as the enum.
		bundle.putString(PARAM_GENRE_TYPE, genreType.code);
		if (screenName != null) {
			// This key is a literal and not one of the PARAM_ constants; the screen name is added
			// only when one is given.
			bundle.putSerializable("screenName", screenName);
		}
		
		AppHelper.pushStack(stackableAccessible, TAG, GenrenEndPlaylistFragment.class, bundle, null);
	}
	
	@Nullable
	@Override
	public View onGenerateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returns no view; any content has to come from the controller through the life-cycle
		// callback.
		return null;
	}
	
	@Override
	public void restoreParam(@NonNull Bundle arguments) {

	}
	
	@Override
	public LifeCycleCallback getLifeCycleCallback() {
		// The same controller object serves as both the life-cycle callback and the back-key
		// dispatcher.
		return controller;
	}
	
	@Override
	public BackKeyListener.BackKeyDispatch getBackEventListener() {
		return controller;
	}
}
