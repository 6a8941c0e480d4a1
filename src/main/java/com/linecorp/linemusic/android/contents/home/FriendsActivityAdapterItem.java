/*
 * Shows the friends-activity section as a horizontal grid of COUNT_LINE lines. When contents are
 * prepared, assignViewTypes tags each item 0 or 1 by the parity of its index. The adapter turns
 * that tag into a boolean flag for ItemFriendsActivityLayout. instantiateLayoutManager builds a
 * GridLayoutManagerEx with the same COUNT_LINE span, so the grid and each item layout agree on the
 * line count.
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
import com.linecorp.linemusic.android.contents.view.home.ItemFriendsActivityLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.friend.FriendsActivity;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

import java.util.List;

public class FriendsActivityAdapterItem extends AbstractHorizontalAdapterItem<FriendsActivity>
{
	/**
	 * Used as both the grid's span count and the line count given to each item layout. Changing it
	 * here keeps the two consistent.
	 */
	private static final int COUNT_LINE = 2;

	public static FriendsActivityAdapterItem newInstance(@NonNull final Fragment _Fragment,
														 @NonNull DataHolder<TopTrendResponse> _DataHolder,
														 @NonNull final TopTrend.Type _Type,
														 @NonNull final BasicClickEventController<FriendsActivity> _Controller,
														 final ItemSeparatorLayout.Type separatorType)
	{
		return new FriendsActivityAdapterItem(_Fragment, new HomeHorizontalAdapterDataHolder<>(_DataHolder, _Type), _Controller, separatorType);
	}

	public FriendsActivityAdapterItem(@NonNull Fragment _Fragment, @NonNull HorizontalAdapterDataHolder<FriendsActivity> _HorizontalAdapterDataHolder, BasicClickEventController<FriendsActivity> _Controller, final ItemSeparatorLayout.Type separatorType)
	{
		super(_Fragment, _HorizontalAdapterDataHolder, _Controller, true);
		this.separatorType = separatorType;
	}

	@Override
	public AbstractRecyclerViewHorizontalAdapter<FriendsActivity> instantiateHorizontalAdapter()
	{
		return new AbstractRecyclerViewHorizontalAdapter<FriendsActivity>(getBasicClickEventController())
		{
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup _ViewGroup, int _ViewType)
			{
				return createItemViewHolder(_ViewGroup, _ViewType);
			}

			public RecyclerViewEx.ViewHolderEx<FriendsActivity> createItemViewHolder(ViewGroup _ViewGroup, int _ViewType)
			{
				// The final flag is true only for view type 0, which assignViewTypes gives to
				// items at even indices. COUNT_LINE and the holder's current getCount are also
				// passed so the layout knows the grid shape.
				return ItemFriendsActivityLayout.newInstance(FriendsActivityAdapterItem.this.mFragment, _ViewGroup, COUNT_LINE, FriendsActivityAdapterItem.this.mHorizontalAdapterDataHolder.getCount(), _ViewType == 0);
			}
		};
	}

	@Override
	protected FriendsActivity newItemInstance()
	{
		return new FriendsActivity();
	}

	@Override
	public void onPreparedContents(int _CountDiff, List<FriendsActivity> _List)
	{
		// The superclass handling runs first. The types are then set on the same list, so they are
		// in place before view holders read them.
		super.onPreparedContents(_CountDiff, _List);
		// 뷰타입을 미리 할당해 둔다.
		assignViewTypes(_List);
	}

	private void assignViewTypes(List<FriendsActivity> _List)
	{
		// _List must be non-null here because size() is called on it directly.
		final int COUNT_ = _List.size();
		for (int i = 0; i < COUNT_; ++i)
		{
			// Even indices get type 0 and odd indices type 1. For example, with five items,
			// indices 0, 2 and 4 get 0, and indices 1 and 3 get 1.
			_List.get(i).viewType = ((i == 0 || i % 2 == 0) ? 0 : 1);
		}
	}

	/**
	 * Separator style chosen by the caller and returned unchanged by getSeparatorType.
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
		// COUNT_LINE is the span count, matching the value passed to every
		// ItemFriendsActivityLayout.
		return new GridLayoutManagerEx(_Context, COUNT_LINE, 0, false);
	}
}
