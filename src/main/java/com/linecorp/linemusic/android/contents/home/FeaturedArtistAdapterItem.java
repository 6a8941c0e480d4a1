/*
 * Builds the home screen's horizontal featured-artist row for one TopTrend section of a shared
 * TopTrendResponse. newInstance pairs a plain HomeHorizontalAdapterDataHolder with the caller's
 * click controller. The inner adapter creates one ItemFeaturedArtistLayout per cell, passing the
 * holder's current getCount. Every item uses the same layout, so the view type is never consulted.
 * This row calls the three-argument superclass constructor and keeps the default layout manager.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemFeaturedArtistLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

public class FeaturedArtistAdapterItem extends AbstractHorizontalAdapterItem<Artist> {

	public static FeaturedArtistAdapterItem newInstance(@NonNull final Fragment _Fragment,
														@NonNull DataHolder<TopTrendResponse> _DataHolder,
														@NonNull final TopTrend.Type _Type,
														@NonNull final BasicClickEventController<Artist> _Controller,
														final ItemSeparatorLayout.Type separatorType) {
		// The diamond lets the holder's element type follow the Artist controller's type.
		return new FeaturedArtistAdapterItem(_Fragment, new HomeHorizontalAdapterDataHolder<>(_DataHolder, _Type), _Controller, separatorType);
	}

	public FeaturedArtistAdapterItem(@NonNull Fragment _Fragment,
									 @NonNull HorizontalAdapterDataHolder<Artist> _HorizontalAdapterDataHolder,
									 BasicClickEventController<Artist> _Controller,
									 final ItemSeparatorLayout.Type separatorType) {
		// This is a three-argument super call, where the other home rows here pass an extra true
		// flag.
		super(_Fragment, _HorizontalAdapterDataHolder, _Controller);
		this.separatorType = separatorType;
	}

	@Override
	public AbstractRecyclerViewHorizontalAdapter<Artist> instantiateHorizontalAdapter() {
		return new AbstractRecyclerViewHorizontalAdapter<Artist>(getBasicClickEventController()) {
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _ViewGroup, int _ViewType) {
				return createItemViewHolder(_ViewGroup, _ViewType);
			}

			public RecyclerViewEx.ViewHolderEx<Artist> createItemViewHolder(ViewGroup _ViewGroup, int _ViewType) {
				// _ViewType is ignored, so every cell gets the same layout. getCount is read when
				// each holder is created, so it reflects the response held at that moment.
				return ItemFeaturedArtistLayout.newInstance(FeaturedArtistAdapterItem.this.mFragment, _ViewGroup, FeaturedArtistAdapterItem.this.mHorizontalAdapterDataHolder.getCount());
			}
		};
	}

	@Override
	protected Artist newItemInstance() {
		// A new, empty Artist is returned on each call.
		return new Artist();
	}

	/**
	 * Separator style chosen by the caller and handed back unchanged by getSeparatorType.
	 */
	private final ItemSeparatorLayout.Type separatorType;

	@Override
	protected ItemSeparatorLayout.Type getSeparatorType() {
		return separatorType;
	}
}
