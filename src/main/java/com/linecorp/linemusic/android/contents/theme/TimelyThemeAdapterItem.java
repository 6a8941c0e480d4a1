/*
 * Builds one horizontal row of playlist cards for a single timely theme. newInstance wraps a
 * TimelyPlaylist in a data holder that supplies the row's header title, its playlists and a card
 * count capped by displayCount. When the theme has no playlists, the header and the list are both
 * null and the count is 0. The row's container comes from onCreateCustomHorizontalViewHolder. Each
 * card inside it is created by the inner adapter through ItemRecommendThemeLayout, which receives
 * the holder's count at that moment.
 */
package com.linecorp.linemusic.android.contents.theme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.recommend.ItemRecommendLayout;
import com.linecorp.linemusic.android.contents.view.recommend.ItemRecommendThemeLayout;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.TimelyRecommend;

import java.util.List;

/**
 * Custom AdapterItem for TimelyTheme.
 */
public class TimelyThemeAdapterItem extends AbstractHorizontalAdapterItem<Playlist> {

	/**
	 * The holder keeps a reference to timelyPlaylist and reads it again on every call, so it
	 * stores no header, list or count of its own.
	 */
	public static TimelyThemeAdapterItem newInstance(@NonNull Fragment fragment,
			@NonNull final TimelyRecommend.TimelyPlaylist timelyPlaylist, BasicClickEventController<Playlist> clickEventController) {
		return new TimelyThemeAdapterItem(fragment, new HorizontalAdapterDataHolder<Playlist>() {
			@Override
			public SeparateTagModel getSeparateItem() {
				// A header is made only when at least one playlist exists, so an empty theme adds
				// no title above a row with no cards.
				SeparateTagModel separateItem = timelyPlaylist.playlistList == null || timelyPlaylist.playlistList.size() == 0
						? null
						: new SeparateTagModel(timelyPlaylist.title);
				return separateItem;
			}

			@Override
			public @Nullable List<Playlist> getDataList() {
				// An empty or missing list is reported as null rather than as an empty list, and
				// getCount below turns that into 0.
				List<Playlist> dataList = timelyPlaylist.playlistList == null || timelyPlaylist.playlistList.size() == 0
						? null
						: timelyPlaylist.playlistList.getItemList();
				return dataList;
			}

			@Override
			public boolean hasEmptyLayout() {
				return false;
			}

			@Override
			public boolean isModified() {
				return false;
			}

			@Override
			public int getCount() {
				List<Playlist> dataList = getDataList();
				int dataCount = dataList == null ? 0 : dataList.size();
				// Caps the visible cards at displayCount. For example, displayCount 6 with 10
				// playlists shows 6, and displayCount 6 with 4 shows 4. A dataCount of 0 returns
				// 0 before playlistList is read, so a null playlistList gives zero items.
				return dataCount == 0 ? 0 : Math.min(timelyPlaylist.playlistList.displayCount, dataCount);
			}

		}, clickEventController);
	}

	public TimelyThemeAdapterItem(@NonNull Fragment fragment,
			@NonNull HorizontalAdapterDataHolder<Playlist> horizontalAdapterDataHolder,
			BasicClickEventController<Playlist> clickEventController) {
		super(fragment, horizontalAdapterDataHolder, clickEventController);
	}

	@Override
	public AbstractRecyclerViewHorizontalAdapter<Playlist> instantiateHorizontalAdapter() {
		// The inner adapter gets the item's own click controller, so taps on cards reach the
		// controller passed to newInstance.
		return new AbstractRecyclerViewHorizontalAdapter<Playlist>(getBasicClickEventController()) {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return createThemeViewHolder(parent, viewType);
			}

			public RecyclerViewEx.ViewHolderEx<Playlist> createThemeViewHolder(ViewGroup parent, int viewType) {
				// The count is read each time a card holder is created. For example, with
				// displayCount 6 and 10 playlists, every card is built with 6.
				return ItemRecommendThemeLayout.newInstance(TimelyThemeAdapterItem.this.mFragment, parent,
						TimelyThemeAdapterItem.this.mHorizontalAdapterDataHolder.getCount());
			}
		};
	}

	@Override
	protected boolean isCustomHorizontalLayout() {
		return true;
	}

	@Override
	@NonNull
	protected RecyclerViewEx.ViewHolderEx<Playlist> onCreateCustomHorizontalViewHolder(ViewGroup parent, AbstractRecyclerViewHorizontalAdapter<Playlist> adapter, RecyclerView.LayoutManager layoutManager) {
		return ItemRecommendLayout.newInstance(mFragment, parent, adapter, layoutManager);
	}

	@Override
	protected boolean hasSeparator() {
		return false;
	}

	@Override
	protected Playlist newItemInstance() {
		// Each call returns a new, empty Playlist.
		return new Playlist();
	}

}
