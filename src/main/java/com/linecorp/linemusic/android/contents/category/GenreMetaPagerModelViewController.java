/*
 * Drives the normal-genre screen as a two-page pager with a tab toolbar. onRestoreParam reads the
 * genre id and title from the arguments. getPage then builds one GenreMetaTabFragment per index,
 * passing the same id and title together with a content type and an analytics screen name, and
 * getPageTitle supplies the matching tab labels. The toolbar is created once and reused, and its
 * title is the genre name taken from the arguments. getPageCount, getPage and getPageTitle must
 * agree: index 0 is the songs page, index 1 is the playlist page, and any other index calls
 * throwException.
 */
package com.linecorp.linemusic.android.contents.category;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralTabToolbarLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.genre.GenreEndResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * v3_카테고리 장르엔드(top100, playlist)
 */
public class GenreMetaPagerModelViewController extends AbstractPagerModelViewController<GenreEndResponse>
{
	/**
	 * These must equal the keys GenreMetaPagerFragment.startFragment writes; GenreMetaTabFragment
	 * also reuses them for its own arguments.
	 */
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_GENRE_ID = "genreId";

	private GeneralTabToolbarLayout toolbarLayout;
	private String genreId;
	private String title;

	public GenreMetaPagerModelViewController()
	{
		super(false);
	}

	@Override
	protected Object inflateObject(@NonNull InflateType type, @NonNull View contentView, GenreEndResponse data)
	{
		Object object = null;
		switch (type)
		{
			case TOOLBAR:
				// Repeated TOOLBAR requests return the same GeneralTabToolbarLayout instead of
				// building a new one each time.
				if(toolbarLayout == null)
					toolbarLayout = new GeneralTabToolbarLayout(mContext);
				object = toolbarLayout;
				break;
		}
		return object;
	}

	@Override
	public void onViewCreated(Context context, View view, Bundle savedInstanceState)
	{
		super.onViewCreated(context, view, savedInstanceState);
		// The toolbar is notified right after the base view setup, which happens before any
		// response arrives.
		notifyToolbarDataSetChanged();
	}

	@Override
	public void onRestoreParam(@NonNull Bundle args)
	{
		super.onRestoreParam(args);

		// A missing key leaves genreId or title null; getPage then passes those nulls into each
		// tab fragment.
		this.genreId = args.getString(PARAM_GENRE_ID);
		this.title = args.getString(PARAM_TITLE);
	}

	@Nullable
	protected ListMetadataAccessible onCreateListMetadataAccessible()
	{
		return null;
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController()
	{
		// The pager has no clickable items of its own; its pages handle their clicks.
		return null;
	}

	@Nullable
	@Override
	protected String getDominantColor()
	{
		return null;
	}

	@Override
	protected Fragment getPage(int index)
	{
		Fragment fragment = null;
		switch (index)
		{
			case 0:
				// The songs page is tagged with the Top100 screen name, matching the tab_top100
				// label at index 0.
				fragment = GenreMetaTabFragment.newInstance(
						GenreMetaTabFragment.CONTENT_TYPE_SONGS,
						genreId,
						title,
						"v3_Category_GenreEnd_Top100");
				break;

			case 1:
				fragment = GenreMetaTabFragment.newInstance(
						GenreMetaTabFragment.CONTENT_TYPE_PLAYLIST,
						genreId,
						title,
						"v3_Category_GenreEnd_Playlist");
				break;

			default:
				// fragment is still null when this runs for an index other than 0 or 1.
				JavaUtils.throwException("AbstractModelViewController", "out of index!");
		}
		return fragment;
	}

	@Override
	protected String getPageTitle(int index)
	{
		String title = null;
		switch (index)
		{
			case 0:
				title = ResourceHelper.getString(R.string.tab_top100);
				break;

			case 1:
				title = ResourceHelper.getString(R.string.tab_playlist);
				break;

			default:
				// title is still null when this runs for an index other than 0 or 1.
				JavaUtils.throwException("AbstractModelViewController", "out of index!");
		}
		return title;
	}

	// 툴바 타이틀은 전달받은 장르 이름
	@Override
	protected String getTitle(@NonNull TitleType type)
	{
		String toolbarTitle = null;
		switch (type)
		{
			case TOOLBAR:
				// This is the genre name passed to startFragment, or null if the arguments lacked
				// it.
				toolbarTitle = this.title;
				break;
		}
		return toolbarTitle;
	}

	@Override
	public boolean isSupportBackKey()
	{
		return false;
	}

	private final BackKeyListener backKeyListener = new BackKeyListener()
	{
		@Override
		public boolean OnBackKeyEvent()
		{
			return false;
		}
	};

	@Override
	@Nullable
	public BackKeyListener getBackKeyListener()
	{
		return backKeyListener;
	}

	@Override
	protected int getPageCount()
	{
		// This must match the cases handled in getPage and getPageTitle; a larger count would
		// reach their throwException branches.
		return 2;
	}

	@Override
	public void showEmptyView()
	{

	}

}
