/*
 * Builds the home screen's horizontal "be a DJ" row of playlists from one TopTrend section of a
 * shared TopTrendResponse. newInstance wraps the response in an anonymous
 * HomeHorizontalAdapterDataHolder whose getDataList tags each Playlist with a view type, depending
 * on whether it has a description. The inner adapter reads that tag in createItemViewHolder to
 * pick one of two ItemBeADJLayout variants. Each layout is also given the holder's current
 * getCount, and the caller's separator type is kept per instance.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemBeADJLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.util.JavaUtils;

import java.util.List;

public class BeADJAdapterItem extends AbstractHorizontalAdapterItem<Playlist> {

	/**
	 * These values are written into Playlist.viewType by getDataList and matched in
	 * createItemViewHolder. An item with a non-empty description gets 0; an empty or null
	 * description gets 1.
	 */
	public static final int VIEW_TYPE_BE_A_DJ_WITH_DESCRIPTION = 0;
	public static final int VIEW_TYPE_BE_A_DJ_WITHOUT_DESCRIPTION = 1;

	public static BeADJAdapterItem newInstance(@NonNull final Fragment _Fragment,
											   @NonNull DataHolder<TopTrendResponse> _DataHolder,
											   @NonNull final TopTrend.Type _Type,
											   @NonNull final BasicClickEventController<Playlist> _Controller,
											   final ItemSeparatorLayout.Type separatorType) {
		return new BeADJAdapterItem(_Fragment, new HomeHorizontalAdapterDataHolder<Playlist>(_DataHolder, _Type) {
			@Override
			public boolean hasEmptyLayout() {
				return false;
			}

			@Nullable
			@Override
			public List<Playlist> getDataList() {
				List<Playlist> list = super.getDataList();
				// A missing section and an empty one both yield null rather than an empty list, so
				// callers see one "no data" result for both.
				if (list == null || list.size() == 0) {
					return null;
				}

				Playlist info_;
				final int COUNT_ = list.size();
				// The tags are rewritten on every call, in place on the holder's list. A playlist
				// whose description changes in a newer response therefore gets the matching type
				// the next time the list is read.
				for (int i = 0; i < COUNT_; ++i) {
					info_ = list.get(i);
					// TextUtils.isEmpty treats null and "" alike, so both send the item to the
					// without-description layout.
					info_.viewType = (TextUtils.isEmpty(info_.getDescription()) ? VIEW_TYPE_BE_A_DJ_WITHOUT_DESCRIPTION : VIEW_TYPE_BE_A_DJ_WITH_DESCRIPTION);
				}

				return list;
			}
		}, _Controller, separatorType);
	}

	public BeADJAdapterItem(@NonNull Fragment _Fragment,
							@NonNull HorizontalAdapterDataHolder<Playlist> _HorizontalAdapterDataHolder,
							BasicClickEventController<Playlist> _Controller,
							final ItemSeparatorLayout.Type separatorType) {
		super(_Fragment, _HorizontalAdapterDataHolder, _Controller, true);
		this.separatorType = separatorType;
	}

	@Override
	public AbstractRecyclerViewHorizontalAdapter<Playlist> instantiateHorizontalAdapter() {
		return new AbstractRecyclerViewHorizontalAdapter<Playlist>(getBasicClickEventController()) {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _ViewGroup, int _ViewType) {
				return createItemViewHolder(_ViewGroup, _ViewType);
			}

			public RecyclerViewEx.ViewHolderEx<Playlist> createItemViewHolder(ViewGroup _ViewGroup, int _ViewType) {
				ItemBeADJLayout itemBeADJLayout_;
				switch (_ViewType) {
					case VIEW_TYPE_BE_A_DJ_WITH_DESCRIPTION: {
						// The last argument says whether the layout shows the description.
						// getCount is read at the moment each holder is created, so it reflects
						// the response held at that time.
						itemBeADJLayout_ = ItemBeADJLayout.newInstance(BeADJAdapterItem.this.mFragment, _ViewGroup, BeADJAdapterItem.this.mHorizontalAdapterDataHolder.getCount(), true);
						break;
					}
					case VIEW_TYPE_BE_A_DJ_WITHOUT_DESCRIPTION: {
						itemBeADJLayout_ = ItemBeADJLayout.newInstance(BeADJAdapterItem.this.mFragment, _ViewGroup, BeADJAdapterItem.this.mHorizontalAdapterDataHolder.getCount(), false);
						break;
					}
					default: {
						// The variable is set before calling the throw helper so that it is
						// definitely assigned on every path and the method compiles. Any view type
						// other than the two constants lands here.
						itemBeADJLayout_ = null;
						JavaUtils.throwException("not support viewType", _ViewType);
						break;
					}
				}

				return itemBeADJLayout_;
			}
		};
	}

	@Override
	protected Playlist newItemInstance() {
		return new Playlist();
	}

	/**
	 * Chosen by the caller at construction and returned unchanged by getSeparatorType.
	 */
	private final ItemSeparatorLayout.Type separatorType;

	@Override
	protected ItemSeparatorLayout.Type getSeparatorType() {
		return separatorType;
	}
}
