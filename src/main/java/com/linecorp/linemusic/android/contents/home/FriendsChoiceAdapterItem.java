/*
 * Shows the friends'-choice tracks of one TopTrend section as a horizontal grid. newInstance wraps
 * the shared response in a HomeHorizontalAdapterDataHolder. The adapter makes one
 * ItemFriendsChoiceLayout per cell and passes it a line count of 3 plus the section's current
 * getCount. instantiateLayoutManager builds a GridLayoutManagerEx with a span of 3. The two 3s are
 * separate literals, so they have to be changed together.
 */
package com.linecorp.linemusic.android.contents.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.adapter.GridLayoutManagerEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemFriendsChoiceLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.WrapTrack;

public class FriendsChoiceAdapterItem extends AbstractHorizontalAdapterItem<WrapTrack> {

	public static FriendsChoiceAdapterItem newInstance(
			@NonNull final Fragment _Fragment,
			@NonNull DataHolder<TopTrendResponse> _DataHolder,
			@NonNull final TopTrend.Type _Type,
			@NonNull final BasicClickEventController<WrapTrack> _Controller,
			final ItemSeparatorLayout.Type separatorType) {
		return new FriendsChoiceAdapterItem(_Fragment, new HomeHorizontalAdapterDataHolder<>(_DataHolder, _Type), _Controller, separatorType);
	}

	public FriendsChoiceAdapterItem(@NonNull Fragment _Fragment,
									@NonNull HorizontalAdapterDataHolder<WrapTrack> _HorizontalAdapterDataHolder,
									BasicClickEventController<WrapTrack> _Controller,
									final ItemSeparatorLayout.Type separatorType) {
		// The extra true flag is passed to the superclass as it is in the BeADJ, friends-activity
		// and line-ranking rows.
		super(_Fragment, _HorizontalAdapterDataHolder, _Controller, true);
		this.separatorType = separatorType;
	}

	@Override
	public AbstractRecyclerViewHorizontalAdapter<WrapTrack> instantiateHorizontalAdapter() {
		return new AbstractRecyclerViewHorizontalAdapter<WrapTrack>(getBasicClickEventController()) {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _ViewGroup, int _ViewType) {
				return createItemViewHolder(_ViewGroup, _ViewType);
			}

			public RecyclerViewEx.ViewHolderEx<WrapTrack> createItemViewHolder(ViewGroup _ViewGroup, int _ViewType) {
				// This 3 must match the span count in instantiateLayoutManager. The view type is
				// ignored, so every WrapTrack gets the same layout.
				return ItemFriendsChoiceLayout.newInstance(FriendsChoiceAdapterItem.this.mFragment, _ViewGroup, 3, FriendsChoiceAdapterItem.this.mHorizontalAdapterDataHolder.getCount());
			}
		};
	}

	@Override
	protected WrapTrack newItemInstance() {
		// A new, empty WrapTrack is returned on each call.
		return new WrapTrack();
	}

	/**
	 * Separator style chosen by the caller and handed back unchanged by getSeparatorType.
	 */
	private final ItemSeparatorLayout.Type separatorType;

	@Override
	protected ItemSeparatorLayout.Type getSeparatorType() {
		return separatorType;
	}

	@Override
	@NonNull
	protected RecyclerView.LayoutManager instantiateLayoutManager(Context _Context) {
		// The span of 3 mirrors the line count given to each ItemFriendsChoiceLayout.
		return new GridLayoutManagerEx(_Context, 3, 0, false);
	}
}
