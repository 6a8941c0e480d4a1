/*
 * Hosts the add-to-playlist layer as a list fragment. The list, toolbar and clicks come from
 * AddToPlaylistModelViewController, and the fragment adds an analytics screen name.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.AbstractListFragment;
import com.linecorp.linemusic.android.app.AbstractListModelViewController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;

/**
 * 컨텐츠로 넘어온 곡을 플레이리스트에 추가하는 레이어 화면
 */
public class AddToPlaylistFragment extends AbstractListFragment
{
	public static final String TAG = "AddToPlaylistFragment";

	/**
	 * Bundle keys read by AddToPlaylistModelViewController.onRestoreParam: PARAM_LIST holds the
	 * serializable track list, and PARAM_FROM_PLAYER holds a boolean that defaults to false.
	 */
	public static final String PARAM_LIST = "paramObservableList";
	public static final String PARAM_FROM_PLAYER = "paramFromPlayer";

	@Override
	public AbstractListModelViewController<?> prepareModelViewController()
	{
		return new AddToPlaylistModelViewController();
	}

	@Nullable
	@Override
	public AnalysisManager.ScreenName getScreenName()
	{
		return new AnalysisManager.ScreenName("v3_AddToPlaylistLayer");
	}
}
