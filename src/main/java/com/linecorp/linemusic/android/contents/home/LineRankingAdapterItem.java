/*
 * Shows ranked tracks from one TopTrend section as a horizontal grid of three lines. newInstance
 * wraps the shared response in a HomeHorizontalAdapterDataHolder. The adapter creates one
 * ItemLineRankingLayout per cell and passes it the line count and the section's current getCount.
 * instantiateLayoutManager sets the grid's span to the same 3. Both values are separate literals
 * and must stay equal.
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
import com.linecorp.linemusic.android.contents.view.home.ItemLineRankingLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;
import com.linecorp.linemusic.android.model.track.Track;

public class LineRankingAdapterItem extends AbstractHorizontalAdapterItem<Track>
{

	public static LineRankingAdapterItem newInstance(@NonNull final Fragment _Fragment,
													 @NonNull DataHolder<TopTrendResponse> _DataHolder,
													 @NonNull final TopTrend.Type _Type,
													 @NonNull final BasicClickEventController<Track> _Controller,
													 final ItemSeparatorLayout.Type separatorType)
	{
		return new LineRankingAdapterItem(_Fragment, new HomeHorizontalAdapterDataHolder<>(_DataHolder, _Type), _Controller, separatorType);
	}

	public LineRankingAdapterItem(@NonNull Fragment _Fragment, @NonNull HorizontalAdapterDataHolder<Track> _HorizontalAdapterDataHolder, BasicClickEventController<Track> _Controller, final ItemSeparatorLayout.Type separatorType)
	{
		// The same superclass form with the true flag is used by the friends-choice and
		// friends-activity rows.
		super(_Fragment, _HorizontalAdapterDataHolder, _Controller, true);
		this.separatorType = separatorType;
	}

	@Override
	public AbstractRecyclerViewHorizontalAdapter<Track> instantiateHorizontalAdapter()
	{
		return new AbstractRecyclerViewHorizontalAdapter<Track>(getBasicClickEventController())
		{
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _ViewGroup, int _ViewType)
			{
				return createItemViewHolder(_ViewGroup, _ViewType);
			}

			public RecyclerViewEx.ViewHolderEx<Track> createItemViewHolder(ViewGroup _ViewGroup, int _ViewType)
			{
				// The 3 must match the span in instantiateLayoutManager. Every Track uses this
				// layout whatever its view type.
				return ItemLineRankingLayout.newInstance(LineRankingAdapterItem.this.mFragment, _ViewGroup, 3, LineRankingAdapterItem.this.mHorizontalAdapterDataHolder.getCount());
			}
		};
	}

	@Override
	protected Track newItemInstance()
	{
		// A new, empty Track is returned on each call.
		return new Track();
	}

	/**
	 * Separator style chosen by the caller and handed back unchanged by getSeparatorType.
	 */
	private final ItemSeparatorLayout.Type separatorType;
	@Override
	protected ItemSeparatorLayout.Type getSeparatorType()
	{
		return separatorType;
	}

	@NonNull
	@Override
	protected RecyclerView.LayoutManager instantiateLayoutManager(Context _Context)
	{
		// A span of 3 keeps the grid in step with the line count given to each
		// ItemLineRankingLayout.
		return new GridLayoutManagerEx(_Context, 3, 0, false);
	}
}
