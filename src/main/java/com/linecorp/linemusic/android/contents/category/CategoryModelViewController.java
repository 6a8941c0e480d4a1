/*
 * Loads the genre list with the GET_GENRE request and shows it as a two-column grid in which every
 * cell comes from one GenreAdapterItem. The response goes to the inherited holder. The dataHolder
 * field reads the result list from it and tags each genre with the square-thumbnail view type that
 * the adapter item expects. On success the grid gets a dark background, or the empty view on a
 * light background when no items arrived. On failure the background turns light and
 * ResultViewHelper picks the result view from the exception. Taps on a genre go through
 * clickEventController, which opens either a genre pager or a theme screen depending on the
 * genre's type.
 */
package com.linecorp.linemusic.android.contents.category;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.genre.Genre;
import com.linecorp.linemusic.android.model.genre.GenreResponse;
import com.linecorp.linemusic.android.model.genre.GenreType;

import java.util.List;

/**
 * @desc	v3_카테고리 메인
 */
public class CategoryModelViewController extends AbstractModelViewController<GenreResponse>
{
	//========================================================================================
	// Describe RequestApi
	//========================================================================================

	@Override
	@Nullable
	protected ListMetadataAccessible onCreateListMetadataAccessible()
	{
		return null;
	}

	@Override
	@Nullable
	protected AbstractModelViewController<GenreResponse>.DefaultRequestParam onCreateRequestParam()
	{
		return new DefaultRequestParam()
		{
			@Override
			public ApiRaw getApiParam(boolean refresh)
			{
				// The refresh flag is ignored, so first loads and refreshes call the same API.
				return ApiRaw.GET_GENRE;
			}
		};
	}

	@Override
	@Nullable
	protected AbstractModelViewController<GenreResponse>.DefaultRequestCallback onCreateRequestCallback()
	{
		return new AbstractModelViewController<GenreResponse>.DefaultRequestCallback()
		{
			@Override
			public void onSuccessApi(boolean entireLoad, @Nullable BaseModel responseModel)
			{
				// The cast assumes the response is a GenreResponse or null; any other BaseModel
				// subtype would throw ClassCastException here.
				handleSuccessResponse(entireLoad, (GenreResponse) responseModel);
			}

			public void handleSuccessResponse(boolean entireLoad, @Nullable GenreResponse responseModel)
			{
				// The base success handling runs before any of the view changes below.
				super.onSuccessApi(entireLoad, responseModel);

				// Clears an empty view left by an earlier empty load, so a successful reload with
				// items does not keep showing it.
				setEmptyView(null);
				setDarkBackground();

				notifyAdapterDataSetChanged();
				// Emptiness is checked only after the adapter has been notified. If it is empty,
				// showEmptyView switches the background back from dark to light, so the dark
				// background set above lasts only when items exist.
				if(isEmptyAdapter())
				{
					showEmptyView();
				}
			}

			@Override
			public void onFailApi(boolean entireLoad, @NonNull Exception e)
			{
				super.onFailApi(entireLoad, e);

				// Uses the same light background as the empty view, so failure and empty screens
				// look alike behind the result view.
				setLightBackground();

				// ResultViewHelper receives both the fragment and this controller, and it decides
				// from the exception which result view to show.
				ResultViewHelper.checkResultView(mFragment, CategoryModelViewController.this, e);
			}

		};
	}

	//========================================================================================
	// UI
	//========================================================================================

	@NonNull
	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable View selfView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// attachToRoot is false: the inflated view is returned for the caller to attach, not added
		// to the container here.
		return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
	}

	@Nullable
	@Override
	protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
	{
		RecyclerViewAdapter adapter = new RecyclerViewAdapter(
				context,
				// 카테고리에서는 GenreAdapterItem이 유일하다.
				new GenreAdapterItem(
						mFragment,
						dataHolder,
						clickEventController
				)
		);

		// The click controller receives the fragment and the adapter before the adapter is handed
		// back, so it holds them before any cell can be tapped.
		clickEventController.prepareFragment(mFragment, adapter);

		// Keeps the adapter in the inherited field as well as returning it.
		mRecyclerViewAdapter = adapter;
		return adapter;
	}

	@Nullable
	@Override
	protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context)
	{
		// Two columns: for example, 7 genres fill 4 rows, with the last row holding one tile.
		GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
		return layoutManager;
	}

	@Override
	public void showEmptyView()
	{
		// The background is set before the empty view is installed, so the empty content appears
		// on the light color.
		setLightBackground();

		View emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null);
		setEmptyView(emptyView);
	}

	/**
	 * Both background setters do nothing while mRecyclerView is null, so calling them before the
	 * list view exists is harmless.
	 */
	final void setDarkBackground()
	{
		if(mRecyclerView != null)
			mRecyclerView.setBackgroundResource(R.color.v3_color19);
	}

	final void setLightBackground()
	{
		if(mRecyclerView != null)
			mRecyclerView.setBackgroundResource(R.color.v3_com02);
	}

	//========================================================================================
	// Etc.
	//========================================================================================

	@Override
	public boolean isSupportBackKey()
	{
		return false;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener()
	{
		return null;
	}

	@Override
	protected Object inflateObject(@NonNull InflateType type, @NonNull View parentView, GenreResponse data)
	{
		// Only TOOLBAR produces an object; every other inflate type returns null.
		Object object = null;
		switch (type)
		{
		case TOOLBAR:
			object = new GeneralToolbarLayout(mContext);
			break;
		}
		return object;
	}

	// 타이틀
	@Override
	protected String getTitle(@NonNull TitleType type)
	{
		// Only the toolbar has a title; any other TitleType yields null.
		String title = null;
		switch (type)
		{
		case TOOLBAR:
			title = ResourceHelper.getString(R.string.gnb_category);
			break;
		}
		return title;
	}


	//========================================================================================
	// Click Handler
	//========================================================================================

	private final BasicClickEventController<Genre> clickEventController = new BasicClickEventController.SimpleBasicClickEventController()
	{
		@Override
		protected void onOtherwiseClick(View v, int viewId, int position, BaseModel item, boolean isAbuse)
		{
			handleGenreClick(v, viewId, position, (Genre)item, isAbuse);
		}

		protected void handleGenreClick(View v, int viewId, int position, Genre item, boolean isAbuse)
		{
			// A repeated tap has no handling.
			if(isAbuse == false)
			{
				// A null item returns before the analytics event, so no event is sent for it.
				if(item == null)
					return;
				// The analytics event is sent before navigation, with the genre name as its label,
				// for every genre type.
				GAManager.GA.send("v3_Category_Main", "v3_SelectCategory", item.name);

				// Genres whose type is neither NORMAL nor THEME still send the analytics event
				// above but open nothing.
				if(item.getGenreType() == GenreType.NORMAL)
				{
					// 일반 장르는 GenreMetaPager로 이동
					GenreMetaPagerFragment.startFragment(mFragmentActivity, item.id, item.name);
				}
				else if(item.getGenreType() == GenreType.THEME)
				{
					// 테마 장르는 GenreMoodEnd로 이동
					GenreMoodEndFragment.startFragment(mFragmentActivity, item.id);
				}
			}
		}
	};

	//========================================================================================
	// DataHolder
	//========================================================================================

	private final AbstractAdapterItem.SimpleAdapterDataHolder<Genre> dataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<Genre>()
	{
		@Nullable
		@Override
		public List<Genre> getDataList()
		{
			// When the holder has no result yet, getResult yields null and the adapter receives a
			// null list.
			MoreList<Genre> dataList = ModelHelper.getResult(mDataHolder);
			// Every item gets VIEW_TYPE_SQUARE_THUMBNAIL_ONLY (0), which is the one type
			// GenreAdapterItem.onCreateViewHolder accepts.
			return dataList == null ? null
					: ModelHelper.setViewType(dataList.getItemList(), GenreAdapterItem.VIEW_TYPE_SQUARE_THUMBNAIL_ONLY);
		}
	};


}
