/*
 * Loads the timely recommend API and lays the result out as a vertical list: one for-you item,
 * then one horizontal row per theme playlist, then a bottom spacer. Until data arrives, or when a
 * response has neither a for-you playlist nor any theme, the adapter holds the zero-item
 * emptyAdapterItem followed by the spacer. On each successful response, the ids of the theme
 * playlists are compared with the ids from the last rebuild. If they match and a real adapter is
 * already in place, only click handlers and contents are refreshed. Otherwise the adapter is
 * rebuilt and the scroll position is carried over. After every swap or refresh, each adapter
 * item's click controller is bound to the fragment.
 */
package com.linecorp.linemusic.android.contents.theme;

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
import com.linecorp.linemusic.android.app.AbstractFragment;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.playlist.PlaylistEndFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.TimelyRecommend;
import com.linecorp.linemusic.android.model.playlist.TimelyRecommendResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.ArrayList;
import java.util.List;

public class TimelyThemeModelViewController extends AbstractModelViewController<TimelyRecommendResponse> {

	/**
	 * Holds the theme playlist ids from the last rebuild, in list order. It is rewritten only when
	 * a rebuild happens.
	 */
	private final List<String> timelyRecommendHashCodes = new ArrayList<>();

	/**
	 * Placeholder with zero items, so its onCreateViewHolder is never reached through its own
	 * rows. isPlaceholderAdapter detects it by identity, so this exact instance must be the one
	 * placed first.
	 */
	private final RecyclerViewAdapter.AdapterItem<Null> emptyAdapterItem = new RecyclerViewAdapter.AdapterItem<Null>() {
		@Override
		public @NonNull RecyclerViewEx.ViewHolderEx<Null> onCreateViewHolder(ViewGroup container, int viewType) {
			return null;
		}

		@Override
		public int getItemViewTypeCount() {
			return 1;
		}

		@Override
		public @Nullable List<Null> getItemList() {
			return null;
		}

		@Override
		public int getItemCount() {
			return 0;
		}

		@Override
		public @Nullable List<Null> getPlayList() {
			return null;
		}

		@Override
		public @Nullable BasicClickEventController<Null> getBasicClickEventController() {
			return null;
		}

		@Override
		public @Nullable Object getTag(int position) {
			return null;
		}

		@Override
		public void setTag(int position, @Nullable Object tag) {
		}

		@Override
		public void moveItem(int fromPosition, int toPosition) {
		}
	};

	/**
	 * Controller for the for-you card only. It keeps the same navigation as the theme rows but
	 * sends a different selection event.
	 */
	private final BasicClickEventController<Playlist> playlistClickController = new TimelyThemePlaylistClickController() {
		@Override
		protected void trackSelection() {
			GAManager.GA.send3("v3_Home_RecommendEnd", "v3_SelectWeeklyMixPlaylist");
		}
	};

	/**
	 * Controller for the empty-result view. Its override only forwards to the default handling.
	 */
	private final BasicClickEventController<Null> emptyClickController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {
		@Override
		protected void onOtherwiseClick(View v, int id, int position, Null item, boolean isAbuse) {
			super.onOtherwiseClick(v, id, position, item, isAbuse);
		}
	};

	@Nullable
	@Override
	protected ListMetadataAccessible onCreateListMetadataAccessible() {
		return null;
	}

	@NonNull
	@Override
	protected View onCreateContentView(LayoutInflater inflater, @Nullable View rootContentView, @Nullable ViewGroup parent,
			@Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);

		return view;
	}

	@Override
	protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
		// The starting adapter holds only the placeholder, so isPlaceholderAdapter is true until
		// the first real rebuild.
		return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] { emptyAdapterItem });
	}

	@Override
	protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		return layoutManager;
	}

	@Override
	protected Object inflateObject(@NonNull InflateType customizeType, @NonNull View contentView,
			TimelyRecommendResponse data) {
		Object result;

		switch (customizeType) {

		case TOOLBAR:
			// Only the toolbar gets a custom object. Every other inflate type yields null.
			GeneralToolbarLayout toolbarLayout = new GeneralToolbarLayout(mContext);
			result = toolbarLayout;
			break;

		default:
			result = null;
			break;
		}

		return result;
	}

	@Override
	protected String getTitle(@NonNull TitleType titleType) {
		String title;

		switch (titleType) {

		case TOOLBAR:
			title = ResourceHelper.getString(R.string.navi_recommend);
			break;

		default:
			title = null;
			break;
		}

		return title;
	}

	@Override
	public boolean isSupportBackKey() {
		return false;
	}

	@Nullable
	@Override
	public BackKeyListener getBackKeyListener() {
		return null;
	}

	@Override
	protected DefaultRequestParam onCreateRequestParam() {
		// Every page requests the same endpoint, whatever the value of firstPage.
		return new DefaultRequestParam() {
			@Override
			public ApiRaw getApiParam(boolean firstPage) {
				return ApiRaw.GET_TIMELY_RECOMMEND;
			}
		};
	}

	@Override
	protected DefaultRequestCallback onCreateRequestCallback() {
		return new DefaultRequestCallback() {
			@Override
			public void onSuccessApi(boolean entireLoad, TimelyRecommendResponse data) {
				// The adapter is updated before prepareContents and the empty check, so both see
				// the new items. On some branches updateAdapterItems has already called
				// prepareContents itself, so that call can run twice.
				super.onSuccessApi(entireLoad, data);
				updateFromResponse(data);
				prepareContents(true);

				if (isEmptyAdapter()) {
					showEmptyView();
				} else {
					setEmptyView(null);
				}
			}

			@Override
			public void onFailApi(boolean entireLoad, @NonNull Exception e) {
				super.onFailApi(entireLoad, e);
				ResultViewHelper.checkResultView(mFragment, TimelyThemeModelViewController.this, e);
			}
		};
	}

	private void updateFromResponse(TimelyRecommendResponse data) {
		// A null response and a response with a null result both lead to the placeholder adapter.
		TimelyRecommend timelyRecommendModel = data == null ? null : data.result;

		if (timelyRecommendModel == null) {
			updateAdapterItems(null, null);
		} else {
			updateAdapterItems(timelyRecommendModel.forYouPlaylist,
					timelyRecommendModel.timelyThemeList);
		}
	}

	@Override
	public void showEmptyView() {
		setEmptyView(ResultViewHelper.getEmptyView(
				mFragment, ResultViewHelper.ViewType.EMPTY_CONTENT, emptyClickController));
	}

	private void updateAdapterItems(Playlist forYouPlaylist, MoreList<TimelyRecommend.TimelyPlaylist> timelyThemeList) {
		// The placeholder is used only when both parts are absent. For example, a null for-you
		// playlist with one theme still builds a full adapter, and its for-you item then shows the
		// empty card.
		if (forYouPlaylist == null && (timelyThemeList == null || timelyThemeList.size() == 0)) {
			List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterList = new ArrayList<>();

			adapterList.add(emptyAdapterItem);
			swapRecyclerViewAdapter(adapterList);
			prepareClickEvents();
			prepareContents(true);
		} else {
			List<TimelyRecommend.TimelyPlaylist> playlists = timelyThemeList == null ? null : timelyThemeList.getItemList();
			// The for-you playlist takes no part in this comparison. Its item reads the DataHolder
			// on every call, so it does not need a rebuild to change.
			List<String> hashCodes = extractHashCodes(playlists);

			// For example, previous ids ["a","b"] and new ids ["a","b"] with a real adapter skip
			// the rebuild. New ids ["b","a"] count as a change and trigger one.
			if (hashCodes.equals(timelyRecommendHashCodes) && !isPlaceholderAdapter()) {
				JavaUtils.log("AbstractModelViewController", "setAdapterItems({0}) - equals timelyRecommendHashCodeList.", IDENTITY_HASHCODE);
				prepareClickEvents();
				prepareContents(true);
			} else {
				JavaUtils.log("AbstractModelViewController", "setAdapterItems({0}) - updated timelyRecommendHashCodeList.", IDENTITY_HASHCODE);
				timelyRecommendHashCodes.clear();
				timelyRecommendHashCodes.addAll(hashCodes);

				int itemSize = playlists == null ? 0 : playlists.size();
				// The capacity allows for the for-you item plus each theme. The spacer added in
				// swapRecyclerViewAdapter may make the list grow.
				List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterList =
						new ArrayList(itemSize + 1);

				// first item - 'forYou' result.
				adapterList.add(TimelyThemeForYouAdapterItem.newInstance(mFragment, mDataHolder, playlistClickController));

				// item2~ - WeeklyMix/TimelyTheme playlist result.
				for (int i = 0; i < itemSize; i ++) {
					TimelyRecommend.TimelyPlaylist timelyPlaylist = playlists.get(i);
					// Null entries get no row, but their null ids are still stored and compared as
					// ids.
					if (timelyPlaylist != null) {
						// Each theme row gets its own new controller, which sends the timely theme
						// selection event.
						TimelyThemeAdapterItem adapterItem = TimelyThemeAdapterItem.newInstance(mFragment, timelyPlaylist, new TimelyThemePlaylistClickController());
						adapterList.add(adapterItem);
					}
				}

				// The first child's adapter position and top offset are read before the swap,
				// because the swap binds a new adapter to this RecyclerView.
				View firstVisibleView = mRecyclerView.getChildAt(0);
				int[] lastPosition = new int[] {
						firstVisibleView == null ? 0 : mRecyclerView.getChildAdapterPosition(firstVisibleView),
						firstVisibleView == null ? 0 : firstVisibleView.getTop(),
				};
				// This branch does not call prepareContents. The success callback calls it after
				// this method returns.
				swapRecyclerViewAdapter(adapterList);
				prepareClickEvents();

				// Restores the scroll unless both the position and the offset are 0, where the
				// list is left at the top.
				if (lastPosition[0] != 0 || lastPosition[1] != 0) {
					((LinearLayoutManager) mRecyclerViewLayoutManager)
							.scrollToPositionWithOffset(lastPosition[0], lastPosition[1]);
				}
			}
		}
	}

	private void swapRecyclerViewAdapter(List<RecyclerViewAdapter.AdapterItem<? extends BaseModel>> adapterList) {
		JavaUtils.log("AbstractModelViewController", "swapRecyclerViewAdapter({0}) - adapterItems. {1}", IDENTITY_HASHCODE, adapterList);

		// add spacing
		adapterList.add(new AbstractAdapterItem.DummyAdapterItem(mFragment,
				ResourceHelper.getDimen(R.dimen.v3_recommend_list_bottom_spacing)));

		RecyclerViewAdapter adapter = new RecyclerViewAdapter(mContext,
				adapterList.toArray(new RecyclerViewAdapter.AdapterItem[adapterList.size()]));
		// The field is replaced before binding, so isPlaceholderAdapter and prepareClickEvents see
		// the new adapter straight away.
		mRecyclerViewAdapter = adapter;
		onBindRecyclerView(getContentView(), mRecyclerView, adapter, mRecyclerViewLayoutManager);
	}

	/**
	 * Ids come back in list order, so reordering counts as a change. A null list gives an empty
	 * list, and a null entry gives a null id.
	 */
	private List<String> extractHashCodes(List<TimelyRecommend.TimelyPlaylist> playlists) {
		int timelyPlaylistSize = playlists == null ? 0 : playlists.size();
		List<String> hashCodeList = new ArrayList<>(timelyPlaylistSize);

		for (int i = 0; i < timelyPlaylistSize; i++) {
			TimelyRecommend.TimelyPlaylist timelyPlaylist = playlists.get(i);
			hashCodeList.add(timelyPlaylist == null ? null : timelyPlaylist.id);
		}

		return hashCodeList;
	}

	private boolean isPlaceholderAdapter() {
		// With no adapter yet, this counts as a placeholder, so the first real response always
		// rebuilds even when its ids match.
		if (mRecyclerViewAdapter == null) return true;
		RecyclerViewAdapter.AdapterItem[] adapterItems = mRecyclerViewAdapter.getAdapterItems();
		return adapterItems.length == 0 || adapterItems[0] == emptyAdapterItem;
	}

	private void prepareClickEvents() {
		// Does nothing before the fragment or an adapter exists, so calling it early is harmless.
		if (mFragment == null || mRecyclerViewAdapter == null) return;

		AbstractFragment fragment = mFragment;
		RecyclerViewAdapter recyclerViewAdapter = mRecyclerViewAdapter;
		RecyclerViewAdapter.AdapterItem[] adapterItems = recyclerViewAdapter.getAdapterItems();
		for (RecyclerViewAdapter.AdapterItem adapterItem : adapterItems) {
			BasicClickEventController clickController = adapterItem.getBasicClickEventController();
			if (clickController != null) {
				clickController.prepareFragment(fragment, recyclerViewAdapter);
				// Every controller is given the separator layout id with a null second argument.
				clickController.prepareSeparateItemEvent(R.id.separate_layout, null);
			}
		}
	}

	class TimelyThemePlaylistClickController extends BasicClickEventController.SimpleBasicClickEventController<Playlist> {
		@Override
		protected void onOtherwiseClick(View v, int id, int position, Playlist item, boolean isAbuse) {
			// Clicks that the base controller does not handle itself are routed to
			// onPlaylistClicked, which subclasses can change through the hooks below.
			onPlaylistClicked(v, id, position, item, isAbuse);
		}

		/**
		 * Tracking and navigation happen only for first taps. A null item is tracked but opens
		 * nothing.
		 */
		protected void onPlaylistClicked(View v, int id, int position, Playlist item, boolean isAbuse) {
			super.onOtherwiseClick(v, id, position, item, isAbuse);
			if (!isAbuse) {
				trackSelection();
				if (item != null) {
						// THEME playlists open the playlist screen under the timely theme source
						// name. Every other type opens it under the weekly mix name.
						if (isThemePlaylistType(item)) {
							PlaylistEndFragment.startFragment(mFragmentActivity,
									item, "v3_PlaylistEnd_TimelyThemeEnd");
						} else {
							PlaylistEndFragment.startFragment(mFragmentActivity,
									item, "v3_PlaylistEnd_WeeklyMixEnd");
						}
				}
			}
		}

		protected boolean isThemePlaylistType(Playlist playlist) {
			return playlist.getType() == Playlist.Type.THEME;
		}

		protected void trackSelection() {
			// Default event for theme rows. The for-you controller overrides this to send its own
			// event.
			GAManager.GA.send3("v3_Home_RecommendEnd", "v3_SelectTimelyThemePlaylist");
		}

	}
}
