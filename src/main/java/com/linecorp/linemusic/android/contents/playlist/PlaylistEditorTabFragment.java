/*
 * One page of the playlist-editor pager. newInstance stores a content type and optional screen
 * name in the arguments. On first use, getOrCreateModelViewController reads the content type and
 * creates the listened-tracks or search controller; that one instance then serves as both
 * lifecycle callback and back-key dispatcher. getScreenName is derived from the content type, not
 * from the stored screen name.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabFragment;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.LifeCycleCallback;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.util.JavaUtils;

public class PlaylistEditorTabFragment extends AbstractTabFragment
{
	public static final String PARAM_CONTENT_TYPE = "contentType";
	public static final int CONTENT_TYPE_UNDEFINED = 0;
	public static final int CONTENT_TYPE_RECENTLY_PLAYED = 1;
	public static final int CONTENT_TYPE_SEARCH = 2;

	/**
	 * Stays UNDEFINED until getOrCreateModelViewController reads the arguments. Until then,
	 * getScreenName returns null.
	 */
	private int contentType = CONTENT_TYPE_UNDEFINED;
	private AbstractModelViewController<?> modelViewController;

	public static PlaylistEditorTabFragment newInstance(int contentType, AnalysisManager.ScreenName screenName)
	{
		PlaylistEditorTabFragment playlistEditorTabFragment = new PlaylistEditorTabFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(PARAM_CONTENT_TYPE, contentType);
		if (screenName != null)
			bundle.putSerializable("screenName", screenName);

		playlistEditorTabFragment.setArguments(bundle);
		return playlistEditorTabFragment;
	}

	@Override
	@Nullable
	public AnalysisManager.ScreenName getScreenName() {
		switch (contentType) {
			case CONTENT_TYPE_RECENTLY_PLAYED :
				return new AnalysisManager.ScreenName("v3_SelectSongsLayer_RecentlyPlayed");
			case CONTENT_TYPE_SEARCH :
				return new AnalysisManager.ScreenName("v3_SelectSongsLayer_Search");
			default:
				return null;
		}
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

	private AbstractModelViewController<?> getOrCreateModelViewController()
	{
		if (modelViewController == null)
		{
			// Arguments are read only on first creation; later changes to them do not switch the
			// controller.
			readArguments(getArguments());
			switch (contentType)
			{
				case CONTENT_TYPE_RECENTLY_PLAYED:
					modelViewController = new PlaylistEditorTabListenedModelViewController();
					break;
				case CONTENT_TYPE_SEARCH:
					modelViewController = new PlaylistEditorTabSearchModelViewController();
					break;
				default:
					// Any type other than recently played or search is reported here, including
					// UNDEFINED from missing arguments.
					JavaUtils.throwException("Unsupported type:", contentType);
					break;
			}
		}
		return modelViewController;
	}

	private void readArguments(Bundle args)
	{
		// Null arguments leave contentType as CONTENT_TYPE_UNDEFINED.
		if (args == null) return;
		contentType = args.getInt(PARAM_CONTENT_TYPE, CONTENT_TYPE_UNDEFINED);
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
}
