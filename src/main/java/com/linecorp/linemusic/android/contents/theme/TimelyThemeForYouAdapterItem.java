/*
 * Supplies the single "for you" card at the top of the recommend list. Its data holder reads the
 * latest TimelyRecommend result from the shared DataHolder on every getDataList call. If a for-you
 * playlist is present, that playlist is tagged VIEW_TYPE_FORYOU and returned alone. Otherwise a
 * cached placeholder Playlist tagged VIEW_TYPE_EMPTY is returned. In both cases the list has
 * exactly one element, and onCreateViewHolder maps the tag to a for-you layout or an empty layout.
 */
package com.linecorp.linemusic.android.contents.theme;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.recommend.ItemRecommendEmptyLayout;
import com.linecorp.linemusic.android.contents.view.recommend.ItemRecommendForYouLayout;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.playlist.TimelyRecommend;
import com.linecorp.linemusic.android.model.playlist.TimelyRecommendResponse;

import java.util.Collections;
import java.util.List;

/**
 * Custom AdapterItem for TimelyTheme.
 */
public class TimelyThemeForYouAdapterItem extends AbstractAdapterItem<Playlist> {

	/**
	 * Values written into Playlist.viewType by the data holder and switched on in
	 * onCreateViewHolder. getItemViewTypeCount reports these two.
	 */
	public static final int VIEW_TYPE_EMPTY = 0;
	public static final int VIEW_TYPE_FORYOU = 1;

	// ----------------------------------------------------------------------
	// Factory method
	// ----------------------------------------------------------------------
	public static TimelyThemeForYouAdapterItem newInstance(@NonNull Fragment fragment,
			@NonNull final DataHolder<TimelyRecommendResponse> dataHolder, BasicClickEventController<Playlist> clickEventController) {
		return new TimelyThemeForYouAdapterItem(fragment, new SimpleAdapterDataHolder<Playlist>() {
			// Built on the first read that finds no for-you playlist and reused afterwards, so
			// repeated empty reads return the same list instance.
			List<Playlist> cachedEmptyList;

			@Override
			public @Nullable List<Playlist> getDataList() {
				List<Playlist> dataList;

				// Read on every call, so the card follows whatever response the DataHolder
				// currently holds without the adapter item being rebuilt.
				TimelyRecommend data = ModelHelper.getResult(dataHolder);
				if (data != null && data.forYouPlaylist != null) {
					// This sets the tag on the response's own Playlist object, so the view type
					// stays attached to that shared model.
					data.forYouPlaylist.viewType = VIEW_TYPE_FORYOU;
					dataList = Collections.singletonList(data.forYouPlaylist);
				} else {
					if (cachedEmptyList == null) createEmptyPlaylistList();
					dataList = cachedEmptyList;
				}

				return dataList;
			}

			private void createEmptyPlaylistList() {
				Playlist emptyPlaylist = new Playlist();
				emptyPlaylist.viewType = VIEW_TYPE_EMPTY;
				cachedEmptyList = Collections.singletonList(emptyPlaylist);
			}

		}, clickEventController);
	}

	// ----------------------------------------------------------------------
	// Constructor
	// ----------------------------------------------------------------------
	public TimelyThemeForYouAdapterItem(@NonNull Fragment fragment,
			@NonNull AdapterDataHolder<Playlist> adapterDataHolder,
			BasicClickEventController<Playlist> basicClickEventController) {
		super(fragment, adapterDataHolder, basicClickEventController);
	}

	// ----------------------------------------------------------------------
	// Implements Abstract methods for ViewHolder
	// ----------------------------------------------------------------------
	@Override
	public int getItemViewTypeCount() {
		// Must match the number of cases handled in onCreateViewHolder below.
		return 2;
	}

	@Override
	@NonNull
	public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerViewEx.ViewHolderEx<Playlist> ex;

		switch (viewType) {
		case VIEW_TYPE_EMPTY:
			ex = ItemRecommendEmptyLayout.newInstance(mFragment, parent);
			break;
		case VIEW_TYPE_FORYOU:
			ex = ItemRecommendForYouLayout.newInstance(mFragment, parent);
			break;
		default:
			// Any viewType other than 0 or 1 fails here instead of returning a null holder.
			throw new IllegalStateException();
		}

		return ex;
	}
}
