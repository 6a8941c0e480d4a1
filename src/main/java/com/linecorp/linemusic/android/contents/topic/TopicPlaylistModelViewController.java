/*
 * Lists one topic's playlists vertically, fetched in a single request whose path carries the id
 * restored from the screen's arguments. Each response item pairs a playlist with a description,
 * and playlistDataHolder unwraps them into Playlist objects for PlaylistAdapterItem. Tapping a
 * playlist logs an event and opens its playlist screen. The toolbar is built once a response
 * exists and uses the same click controller for its back button. The restored colour is reported
 * through getDominantColor, with dominant-colour support always on.
 */
package com.linecorp.linemusic.android.contents.topic;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.PlaylistAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.topic.TopicEndPlaylist;
import com.linecorp.linemusic.android.model.topic.TopicPlaylistResponse;

import java.util.ArrayList;
import java.util.List;

public class TopicPlaylistModelViewController extends AbstractModelViewController<TopicPlaylistResponse>
{
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Variables  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	private String playlistId;
	/**
	 * Optional colour from the arguments; it stays null when the key is absent.
	 */
	private String dominantColor;
	/**
	 * Created on the first toolbar inflate that has a response, then reused.
	 */
	private Toolbar toolbarLayout;


	///////////////////////////////////////////////////////////////////////////////////////////////
	// RecyclerView Adapter Related  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>()
	{
		@Override
		@Nullable
		public List<Playlist> getDisplayList()
		{
			MoreList<TopicEndPlaylist> result = ModelHelper.getResult(mDataHolder);
			if(result != null && result.size() > 0)
			{
				List<TopicEndPlaylist> topicEndPlaylistList = result.itemList;
				List<Playlist> resultList = new ArrayList<>();

				for(TopicEndPlaylist topicEndPlaylist : topicEndPlaylistList)
				{
					// Each Playlist is changed in place: its viewType is set to 4 and its
					// description is replaced by the topic entry's description. The stored
					// response objects therefore keep these values after the first display.
					Playlist playlist = topicEndPlaylist.playlist;
					playlist.viewType = 4;
					playlist.setDescription(topicEndPlaylist.description);
					resultList.add(playlist);
				}

				return resultList;
			}

			// Returns null, not an empty list, when there is no result or it has no items.
			return null;
		}
	};

	/**
	 * Handles playlist taps; inflateObject also hands this instance to the toolbar back button.
	 */
	private BasicClickEventController.SimpleBasicClickEventController<Playlist> playlistClickController = new BasicClickEventController.SimpleBasicClickEventController<Playlist>()
	{
		@Override
		public void onOtherwiseClick(View view, int viewId, int position, Playlist model, boolean isAbuse)
		{
			super.onOtherwiseClick(view, viewId, position, model, isAbuse);

			// Repeated taps stop after the base handling: they log no event and open no playlist screen.
			if(isAbuse)
			{
				return;
			}

			// Attaches the tapped playlist to the analytics event.
			AnalysisManager.event("v3_Home_TopicsEnd_Playlists", "v3_SelectPlaylist", model);

			// Passes the model itself, plus a screen name recording that the playlist screen was
			// reached from this topic screen.
			PlaylistEndFragment.startFragment(getActivity(), model, new AnalysisManager.ScreenName("v3_PlaylistEnd_TopicsEnd"));
		}
	};


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Parameter Setting //////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onRestoreParam(@NonNull Bundle bundle)
	{
		// Base restoration runs first, then this controller's own keys.
		super.onRestoreParam(bundle);

		// The containsKey guards keep the previous value when a key is missing. A key present with
		// a null value, as startFragment writes for a null colour, sets the field to null.
		if(bundle.containsKey("id"))
		{
			playlistId = bundle.getString("id");
		}

		if(bundle.containsKey("dominantColor"))
		{
			dominantColor = bundle.getString("dominantColor");
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// API Related  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	@Nullable
	public RequestController<TopicPlaylistResponse> onCreateRequestController(@NonNull final DataHolder<TopicPlaylistResponse> dataHolder)
	{
		// A single request with no paging overrides; the default callback alone stores the
		// response.
		return new ApiRequestController<TopicPlaylistResponse>(dataHolder)
		{
			@Override
			@NonNull
			public RequestParam getRequestParam()
			{
				return new SimpleRequestParam(mFragment)
				{
					@Override
					public ApiRaw getApiParam(boolean isRefresh)
					{
						// isRefresh is ignored, so the first load and a refresh hit the same
						// endpoint.
						return ApiRaw.GET_TOPIC_PLAYLIST;
					}


					@Override
					public Object[] getApiPathArgs(boolean isRefresh)
					{
						// The id is read at request time, so the request uses whatever
						// onRestoreParam last stored; without an "id" argument the array holds
						// null.
						return new String[] { playlistId };
					}
				};
			}


			@Override
			@Nullable
			public RequestCallback<TopicPlaylistResponse> instantiateRequestCallback(@NonNull DataHolder<TopicPlaylistResponse> dataHolder)
			{
				// Unlike the topic list, there is no merge step for follow-up pages.
				return new DefaultRequestCallback();
			}
		};
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// UI //////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	@NonNull
	public View onCreateContentView(LayoutInflater inflater, @Nullable View beforeView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
	}


	@Override
	@Nullable
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
	{
		// One adapter item only: playlists, with no more-loading row.
		return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
			new PlaylistAdapterItem(mFragment, playlistDataHolder, playlistClickController) }, this);
	}


	@Override
	@Nullable
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context)
	{
		// A vertical list, not reversed.
		return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Empty View //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void showEmptyView()
	{
		// Shows the generic empty-content view with no extra argument.
		setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, null));
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Toolbar //////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected Object inflateObject(@NonNull AbstractModelViewController.InflateType inflateType, @NonNull View view, TopicPlaylistResponse response)
	{
		// Returns null until a response exists, so the toolbar is created only after data arrives.
		if(response == null)
		{
			return null;
		}

		switch(inflateType)
		{
			case TOOLBAR:

				if (toolbarLayout == null)
				{
					// Built from the context alone, without the colour argument the topic list
					// passes.
					toolbarLayout = new GeneralToolbarLayout(mContext);
					ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, playlistClickController);
				}

				return toolbarLayout;
		}

		// Any other inflate type yields null.
		return null;
	}


	@Override
	protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType)
	{
		switch(titleType)
		{
			case TOOLBAR:
				// Only the toolbar has a title; other title types get null.
				return ResourceHelper.getString(R.string.common_playlists);
		}

		return null;
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	// Etc  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public BasicClickEventController<?> getBasicClickEventController()
	{
		// The same instance used by the list items and the toolbar back button.
		return playlistClickController;
	}

	@Nullable
	@Override
	public ListMetadata onCreateListMetadata() {
		// No list metadata is supplied for this screen.
		return null;
	}

	@Nullable
	@Override
	public String getDominantColor() {
		// Returns the colour from the arguments, or null when none was given.
		return dominantColor;
	}

	@Override
	public boolean isSupportDominantColor() {
		// Reports dominant-colour support unconditionally, even when getDominantColor returns
		// null.
		return true;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Back Key  /////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Nullable
	@Override
	public BackKeyListener getBackKeyListener()
	{
		// The back key is not handled here: there is no listener, and isSupportBackKey reports
		// false.
		return null;
	}


	@Override
	public boolean isSupportBackKey()
	{
		return false;
	}
}
