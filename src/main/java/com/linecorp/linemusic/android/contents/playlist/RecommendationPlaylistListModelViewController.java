/*
 * Loads playlists recommended for a playlist id and shows them as a vertical list under a toolbar
 * with a back button. onRestoreParam takes the id, dominant color and screen name from the bundle.
 * The request controller calls GET_PLAYLIST_RECOMMENDATION with the id as its path argument, and
 * the response lands in mDataHolder. playlistDataHolder reads that response to feed the single
 * PlaylistAdapterItem. A tap on a row goes through clickEventController, which logs the selection
 * with analysisHelper and opens PlaylistEndFragment.
 */
package com.linecorp.linemusic.android.contents.playlist;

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
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.List;

public class RecommendationPlaylistListModelViewController extends AbstractModelViewController<MorePlaylistResponse> {

	private String playlistId;
	private String dominantColor;

	/**
	 * Reads the response from mDataHolder on every call instead of keeping a list of its own.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
		@Override
		@Nullable
		public List<Playlist> getDisplayList() {
			MorePlaylistResponse morePlaylistResponse = mDataHolder.get();
			if(morePlaylistResponse == null) {
				return null;
			}

			MoreList<Playlist> playlistMoreList = morePlaylistResponse.result;
			// A missing result and an empty result both give null, the same as having no response
			// at all.
			if(playlistMoreList != null && playlistMoreList.size() > 0) {
				List<Playlist> playlists = playlistMoreList.getItemList();
				for(Playlist playList : playlists) {
					// Each playlist's viewType is set to 7 on every call, which changes the model
					// objects held inside the response itself.
					playList.viewType = 7;
				}

				return playlists;
			}

			return null;
		}
	};

	@Nullable
	@Override
	public RequestController<MorePlaylistResponse> onCreateRequestController(@NonNull DataHolder<MorePlaylistResponse> dataHolder)
	{

		return new ApiRequestController<MorePlaylistResponse>(dataHolder) {
			@NonNull
			@Override
			public ApiRequestController.RequestParam getRequestParam() {
				return new ApiRequestController.SimpleRequestParam(mFragment) {
					@Override
					public ApiRaw getApiParam(boolean firstPage) {
						// The same endpoint and path argument are returned whether or not
						// firstPage is set.
						return ApiRaw.GET_PLAYLIST_RECOMMENDATION;
					}

					@Override
					public Object[] getApiPathArgs(boolean firstPage) {
						// The path argument is whatever playlistId holds; if the bundle had no
						// "id" key, it is still null here.
						return new Object[]{playlistId};
					}
				};
			}

			@Override
			@Nullable
			public RequestCallback<MorePlaylistResponse> instantiateRequestCallback(@NonNull DataHolder<MorePlaylistResponse> dataHolder) {
				return new DefaultRequestCallback();

			}
		};
	}

	@NonNull
	@Override
	public View onCreateContentView(LayoutInflater layoutInflater, @Nullable View view, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return layoutInflater.inflate(R.layout.v3_layerview_list_layout, container, false);
	}

	@Override
	public void onViewCreated(Context context, View view, Bundle savedInstanceState) {
		super.onViewCreated(context, view, savedInstanceState);

		// Requests a toolbar refresh once the view exists.
		notifyToolbarDataSetChanged();
	}
	
	@Nullable
	@Override
	protected String getTitle(@NonNull TitleType titleType) {
		// Only the toolbar title is supplied; any other TitleType gets null.
		switch(titleType) {
		case TOOLBAR:
			return ResourceHelper.getString(R.string.navi_youmayalsolike);			
		}
		
		return null;
	}
	
	@Override
	@Nullable
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context)
	{
		PlaylistAdapterItem playlistAdapterItem = new PlaylistAdapterItem(mFragment, playlistDataHolder, clickEventController);

		// The adapter has one item type, so every row is a PlaylistAdapterItem that is fed by
		// playlistDataHolder and sends its clicks to clickEventController.
		return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{playlistAdapterItem}, this);
	}

	@Nullable
	@Override
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
		return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
	}


	private GeneralToolbarLayout toolbarLayout;

	@Override
	protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View parent, MorePlaylistResponse data)
	{
		// Until a response is present, no toolbar or other object is produced.
		if(data == null) {
			return null;
		}

		switch(inflateType) {			
		case TOOLBAR:
			// The toolbar is built and wired to the back button once; later calls return the same
			// instance.
			if(toolbarLayout == null) {
				toolbarLayout = new GeneralToolbarLayout(mContext);
				ToolbarHelper.setLeftBackButtonToolbarWithDefaultType(toolbarLayout, clickEventController);
			}
			
			return toolbarLayout;
		}
		
		return null;
	}

	@Override
	@Nullable
	public BasicClickEventController<?> getBasicClickEventController()
	{
		return clickEventController;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener() {
		return null;
	}

	@Override
	public boolean isSupportBackKey() {
		return false;
	}

	@Override
	public boolean isSupportDominantColor() {
		return true;
	}

	@Nullable
	@Override
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Nullable
	@Override
	public String getDominantColor() {
		// This is the value restored from the bundle, or null when the "dominantColor" key was
		// absent.
		return dominantColor;
	}

	@Override
	public void showEmptyView() {
		setEmptyView(ResultViewHelper.getEmptyView(mFragment,
				ResultViewHelper.ViewType.EMPTY_CONTENT,
				null));
	}

	/**
	 * Kept in a field so the adapter item and the toolbar's back button share one controller
	 * instance.
	 */
	private final BasicClickEventController.SimpleBasicClickEventController<Playlist> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
		@Override
		public void onOtherwiseClick(View v, int id, int position, BaseModel baseModel, boolean isAbuse) {
			// The model is cast to Playlist, which holds for the rows that playlistDataHolder
			// supplies.
			onPlaylistItemClick(v, id, position, (Playlist) baseModel, isAbuse);
		}

		protected void onPlaylistItemClick(View v, int id, int position, Playlist playList, boolean isAbuse) {
			// The base handling always runs; for a repeated tap nothing more happens, otherwise the
			// click is logged and the playlist end opens.
			super.onOtherwiseClick(v, id, position, playList, isAbuse);

			if(isAbuse) {
				return;
			}

			analysisHelper.sendEvent("v3_SelectPlaylist", playList);
			
			//open playlist end
			PlaylistEndFragment.startFragment(RecommendationPlaylistListModelViewController.this.getActivity(), playList, new AnalysisManager.ScreenName("v3_PlaylistEnd_YouMayPlaylistEnd"));
		}
	};

	/**
	 * Its category is set in onRestoreParam. It is first used only when an item is clicked, so
	 * declaring it after clickEventController makes no difference.
	 */
	private final AnalysisManager.Helper analysisHelper = new AnalysisManager.Helper();
	
	@Override
	public void onRestoreParam(@NonNull Bundle savedInstanceState)
	{
		super.onRestoreParam(savedInstanceState);


		// Each key is read only if present, so a missing key leaves the field as it was, which is
		// null on a fresh controller.
		if(savedInstanceState.containsKey("id")) {
			playlistId = savedInstanceState.getString("id");
		}

		if(savedInstanceState.containsKey("dominantColor")) {
			dominantColor = savedInstanceState.getString("dominantColor");
		}
		
		// Add common analysis properties.
		final AnalysisManager.ScreenName screenName =
				(AnalysisManager.ScreenName) savedInstanceState.getSerializable("screenName");
		// getSerializable returns null when "screenName" is absent, and that null is passed on
		// unchanged.
		analysisHelper.setCategory(screenName);
	}

}
