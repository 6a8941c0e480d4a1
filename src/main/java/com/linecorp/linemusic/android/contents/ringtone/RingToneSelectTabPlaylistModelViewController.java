/*
 * Fills one tab of the ringtone or ring-back-tone picker with the playlists held in the local
 * cache, and opens the end screen for the playlist the user taps. Selecting the page runs
 * loadPlaylists, which puts the cached list into a MorePlaylistResponse in mDataHolder and
 * refreshes the adapter. The adapter's data holder reads that response back, placing a description
 * header ahead of the playlists. A single click controller serves both the adapter item and the
 * framework, and it uses the ringBackTone flag from the restored parameters to pick the analytics
 * screen name and configure the end screen.
 */
package com.linecorp.linemusic.android.contents.ringtone;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.CacheHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.DataParam;
import com.linecorp.linemusic.android.io.SimpleOnResultListener;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.MorePlaylistResponse;
import com.linecorp.linemusic.android.model.playlist.Playlist;

import java.util.ArrayList;
import java.util.List;

public class RingToneSelectTabPlaylistModelViewController extends AbstractTabModelViewController<MorePlaylistResponse> {

	/**
	 * Chooses between ring-back-tone and ringtone names in analytics and is forwarded to the end
	 * screen; it is false until a restored bundle sets it.
	 */
	private boolean ringBackTone = false;

	@Override
	public void onRestoreParam(@NonNull final Bundle param) {
		super.onRestoreParam(param);

		// The flag changes only when the key is present; a bundle without it leaves the earlier
		// value untouched.
		if (param.containsKey("isRingBackTone"))
			ringBackTone = param.getBoolean("isRingBackTone", false);
	}

	@Override
	public boolean shouldBottomViewAppear(final ViewMode viewMode) {
		return true;
	}

	@Override
	@NonNull
	public View onCreateContentView(LayoutInflater inflater, @Nullable final View mainView, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
	}

	@Override
	@Nullable
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull final Context context) {
		final AbstractAdapterItem.AdapterDataHolder<Playlist> ringTonePlaylistDataHolder = this.playlistDataHolder;

		// Set the BasicClickEventController to AdapterItem.
		final RingTonePlaylistAdapterItem adapterItem = new RingTonePlaylistAdapterItem(mFragment,
																						ringTonePlaylistDataHolder,
																						this.playlistClickController);

		// One adapter item serves both the header row and the playlist rows, which differ by the
		// viewType set in getDisplayList.
		return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{ adapterItem }, this);
	}

	@Override
	@Nullable
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull final Context context) {
		return new LinearLayoutManager(context);
	}

	@Override
	public void onBindBasicClickEventController(@NonNull final BasicClickEventController<?> basicClickEventController) {
		super.onBindBasicClickEventController(basicClickEventController);
		// Once the base binding has run, this controller is registered as the selectable item
		// container, and the check button id is registered for select-item events.
		basicClickEventController.prepareSelectableItemContainerAccessible(this);
		basicClickEventController.prepareSelectItemEvent(R.id.check_btn);
	}

	@Override
	public void showEmptyView() {
		// Uses the offline-playlist empty layout without a button; both an empty cache result and
		// a failed load end here.
		final LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_OFFLINE_PLAYLIST_WITHOUT_BUTTON, null);
		setEmptyView(emptyView);
	}

	@Nullable
	@Override
	public String getDominantColor() {
		return null;
	}

	@Override
	protected String getTitle(@NonNull final TitleType titleType) {
		return null;
	}

	@Override
	protected Object inflateObject(@NonNull final InflateType inflateType, @NonNull final View view, final MorePlaylistResponse responseModel) {
		return null;
	}

	/**
	 * Builds a fresh list on every call: the header first, then every playlist in the response
	 * held by mDataHolder. With two stored playlists it returns three entries. With no response,
	 * or a result of size zero, it returns only the header.
	 */
	private final AbstractAdapterItem.AdapterDataHolder<Playlist> playlistDataHolder = new SimpleAdapterDataHolder<Playlist>() {
		@Override
		@Nullable
		public List<Playlist> getDisplayList() {
			final List<Playlist> displayList = new ArrayList<>();
			final Playlist header = new Playlist(true);
			// viewType 0 marks the header and 1 each playlist row; the header's tag holds the
			// description text.
			header.viewType = 0;
			header.tag = new SeparateTagModel(ResourceHelper.getString(R.string.ringtone_select_description));
			displayList.add(header);

			final MorePlaylistResponse responseData = mDataHolder.get();
			if (responseData == null) {
				return displayList;
			}

			final MoreList<Playlist> result = responseData.result;
			final int size = result == null ? 0 : result.size();
			if (size <= 0) {
				return displayList;
			}

			for (final Playlist entry : result.itemList) {
				// The view type is set on the cached Playlist object, not on a copy.
				entry.viewType = 1;
				displayList.add(entry);
			}
			return displayList;
		}
	};

	/**
	 * The controller to support for clicking the several area of each playlist item.
	 */
	private final BasicClickEventController.SimpleBasicClickEventController<Playlist> playlistClickController = new BasicClickEventController.SimpleBasicClickEventController<Playlist>() {
		@Override
		public void onOtherwiseClick(final View clickedView, final int viewId, final int position, final Playlist originData, final boolean isAbuse) {
			onSelectPlaylistClick(clickedView, viewId, position, originData, isAbuse);
		}

		protected void onSelectPlaylistClick(final View clickedView, final int viewId, final int position, final Playlist originData, final boolean isAbuse) {
			super.onOtherwiseClick(clickedView, viewId, position, originData, isAbuse);

			// A repeated tap still reaches the base handler above but neither logs nor opens the end screen.
			if (isAbuse) {
				return;
			}

			// These match the playlist screen names that the tab fragment reports.
			final String screenName = ringBackTone ? "v3_Ringbacktone_PlaylistsLists" : "v3_Ringtone_PlaylistsLists";
			AnalysisManager.event(screenName, "v3_SelectPlaylist", originData);

			// The chosen playlist and the ring-back-tone flag are handed to the end screen.
			RingToneSelectEndFragment.startFragment(getActivity(), originData, ringBackTone);
		}
	};

	@Override
	@Nullable
	public RequestController<MorePlaylistResponse> onCreateRequestController(@NonNull DataHolder<MorePlaylistResponse> dataHolder) {
		// No request controller is needed, since the playlists come only from the cache through
		// loadPlaylists.
		return null;
	}

	@Nullable
	@Override
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Override
	public boolean isSupportGnbTabRestoreOnPageSelected() {
		return false;
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return this.playlistClickController;
	}

	@Override
	public void onPageSelected() {
		super.onPageSelected();
		// The cache is read again on each selection, so the list reflects its current contents
		// whenever the tab becomes visible.
		loadPlaylists();

		final String screenName = ringBackTone ? "v3_Ringbacktone" : "v3_Ringtone";
		AnalysisManager.event(screenName, "v3_OfflinePlaylistsTab");
	}

	@Override
	public void onPageDeselected() {
		super.onPageDeselected();
	}

	/**
	 * Loads the cached playlists, then shows them or the empty view.
	 */
	private void loadPlaylists() {
		CacheHelper.getPlaylistList(mFragment, new SimpleOnResultListener<List<Playlist>>(){
			@Override
			public void onResult(DataParam dataParam, List<Playlist> data) {
				onPlaylistsLoaded(dataParam, data);
			}

			public void onPlaylistsLoaded(final DataParam dataParam, final List<Playlist> data) {

				// The cached list becomes result.itemList of a new response, which getDisplayList
				// reads back through mDataHolder.
				final MorePlaylistResponse responseModel = new MorePlaylistResponse();
				final MoreList<Playlist> result = new MoreList<>();
				result.itemList = (ArrayList<Playlist>)data;
				responseModel.result = result;

				// Store the loaded responseModel data to the DataHolder.
				mDataHolder.set(responseModel);

				// The holder is updated before the adapter is notified, so the refresh shows the
				// new data. An empty or null list brings up the empty view; a non-empty one clears
				// any empty view left from before.
				if (data == null || data.isEmpty()) {
					showEmptyView();
					notifyAdapterDataSetChanged();
				} else {
					setEmptyView(null);
					notifyAdapterDataSetChanged();
				}
			}

			@Override
			public void onFail(DataParam dataParam, @NonNull Exception e) {
				// A failed load only shows the empty view; the stored response and the adapter
				// stay unchanged.
				super.onFail(dataParam, e);

				showEmptyView();
			}
		});
	}
}
