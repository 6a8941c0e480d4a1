/*
 * Shows the tracks the user has recently listened to as one tab of the playlist editor pager,
 * where rows can be selected. The request controller loads a ListenedTrackResponse from
 * ApiRaw.GET_LISTENED into mDataHolder. displayDataHolder reads the listenedTracks list from that
 * holder and feeds it to the single TrackAdapterItem. clickEventController turns row taps into
 * selection requests. Selected items live in the selectable item container, which is cleared each
 * time the tab is deselected.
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

import com.linecorp.linemusic.android.app.view.LinearLayoutEx;
import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.TrackAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.track.ListenedTrackResponse;
import com.linecorp.linemusic.android.model.track.ListenedTracks;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class PlaylistEditorTabListenedModelViewController extends AbstractTabModelViewController<ListenedTrackResponse> {
	/**
	 * Set from the "launchMode" param and left null when that key is absent.
	 */
	private PlaylistEditorPagerFragment.LaunchMode launchMode;

	/**
	 * Assigned only in instantiateRecyclerViewAdapter, so clickEventController's getAdapterItem
	 * returns null until the adapter has been built.
	 */
	private TrackAdapterItem<Track> trackAdapterItem;

	@Override
	public void onRestoreParam(@NonNull Bundle param) {
		super.onRestoreParam(param);

		// The key check leaves any earlier value in place when the bundle lacks the key.
		if (param.containsKey("launchMode")) {
			launchMode = (PlaylistEditorPagerFragment.LaunchMode)param.getSerializable("launchMode");
		}
	}

	@Override
	protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View parent, ListenedTrackResponse result) {
		return null;
	}

	@Nullable
	@Override
	public ListMetadata onCreateListMetadata() {
		return null;
	}

	@Nullable
	@Override
	public RequestController<ListenedTrackResponse> onCreateRequestController(@NonNull DataHolder<ListenedTrackResponse> dataHolder) {
		return new ApiRequestController<ListenedTrackResponse>(dataHolder) {
			@NonNull
			@Override
			public RequestParam getRequestParam() {
				// getApiParam ignores firstPage, so the first page and any later page use the same
				// API.
				SimpleRequestParam param = new SimpleRequestParam(mFragment) {
					@Override
					public ApiRaw getApiParam(boolean firstPage) {
						return ApiRaw.GET_LISTENED;
					}
				};

				return param;
			}

			@Nullable
			@Override
			public RequestCallback<ListenedTrackResponse> instantiateRequestCallback(@NonNull DataHolder<ListenedTrackResponse> dataHolder) {
				return new DefaultRequestCallback();
			}
		};
	}

	@Override
	@NonNull
	public View onCreateContentView(LayoutInflater inflater, @Nullable View rootView, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
	}

	@Nullable
	@Override
	public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		// Shares the field-initialized displayDataHolder and clickEventController with the adapter
		// item, so the rows and the click handling read the same data.
		trackAdapterItem = new TrackAdapterItem<>(mFragment, displayDataHolder, clickEventController);

		// Only one item type is registered, so every row is rendered as a track.
		RecyclerViewAdapter.AdapterItem[] adapterItems = {
			trackAdapterItem
		};

		return new RecyclerViewAdapter(context, adapterItems, this);
	}

	@Nullable
	@Override
	public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
		return new LinearLayoutManager(context);
	}

	@Override
	public void onBindBasicClickEventController(@NonNull BasicClickEventController<?> basicClickEventController) {
		super.onBindBasicClickEventController(basicClickEventController);

		// Registers this controller as the container of selected items, and treats taps on
		// check_btn as select events.
		basicClickEventController.prepareSelectableItemContainerAccessible(this);
		basicClickEventController.prepareSelectItemEvent(R.id.check_btn);
	}

	@Override
	public void onBindLayout(@NonNull Context context, @NonNull View contentView) {
		super.onBindLayout(context, contentView);

		// Puts the tab into CONFIRM mode as soon as the layout is bound.
		performSwitchViewMode(ViewMode.CONFIRM);
	}

	@Override
	public void showEmptyView() {
		// Uses the listened-track variant of the empty view, with no extra argument.
		LinearLayoutEx emptyView = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_LISTENED_TRACK, null);

		setEmptyView(emptyView);
	}

	@Override
	protected String getTitle(@NonNull AbstractModelViewController.TitleType titleType) {
		return null;
	}

	@Override
	public Toolbar getToolbar() {
		return super.getToolbar();
	}

	@Override
	public BasicClickEventController<?> getBasicClickEventController() {
		return clickEventController;
	}

	@Override
	@Nullable
	public String getDominantColor() {
		return null;
	}

	private final AbstractAdapterItem.AdapterDataHolder<Track> displayDataHolder = new SimpleAdapterDataHolder<Track>() {
		@Override
		@Nullable
		public List<Track> getDisplayList() {
			// The result may be absent before the request finishes, so each step below allows
			// null.
			ListenedTracks result = ModelHelper.getResult(mDataHolder);

			MoreList<Track> list = result == null ? null : result.listenedTracks;
			// A missing or empty list returns null rather than an empty list; for example, a size
			// of 0 yields null.
			if (list == null || list.size() <= 0) {
				return null;
			}

			// Tags each track with view type 3 before handing the list to the adapter item.
			return ModelHelper.setViewType(list.getItemList(), 3);
		}
	};

	/**
	 * Built from the raw SimpleBasicClickEventController, so each callback casts the BaseModel to
	 * Track itself.
	 */
	private final BasicClickEventController.SimpleBasicClickEventController<Track> clickEventController =
		new BasicClickEventController.SimpleBasicClickEventController() {
			@Override
			public boolean checkSelectable(BaseModel model) {
				return isTrackSelectable((Track)model);
			}

			@Override
			public void onOtherwiseClick(View v, int viewId, int position, BaseModel model, boolean isAbuse) {
				handleOtherwiseClick(v, viewId, position, (Track)model, isAbuse);
			}

			@Override
			public void onSeparatorClick(int position, BaseModel model) {
				handleSeparatorClick(position, (Track)model);
			}

			@Override
			public AbstractAdapterItem<Track> getAdapterItem() {
				return trackAdapterItem;
			}

			protected void handleSeparatorClick(int position, Track track) {
				super.onSeparatorClick(position, track);
			}

			// Runs the default click handling first, then asks for selection only when the track
			// passes isTrackSelectable.
			protected void handleOtherwiseClick(View v, int viewId, int position, Track track, boolean isAbuse) {
				super.onOtherwiseClick(v, viewId, position, track, isAbuse);

				if (!isTrackSelectable(track)) {
					return;
				}

				requestSelectItem(position, track);
			}

			// Returns true for every track, so each otherwise-click on a row reaches
			// requestSelectItem.
			protected boolean isTrackSelectable(Track track) {
				return true;
			}
		};

	@Override
	public void onPageDeselected() {
		super.onPageDeselected();
		// Drops the selections made on this tab when the user leaves it, then refreshes the
		// adapter so the cleared checks are redrawn.
		ModelHelper.clearSelectableItemContainer(getSelectableItemContainer());
		notifyAdapterDataSetChanged();
	}

	@Override
	public void onPageSelected() {
		super.onPageSelected();

		AnalysisManager.ScreenName screenName = this.getScreenName();
		// Logs the tab view with the screen name, or with null when no screen name is set.
		AnalysisManager.event("v3_SelectSongsLayer", "v3_RecentlyPlayedTab", screenName == null ? null : screenName.name);
	}
}
