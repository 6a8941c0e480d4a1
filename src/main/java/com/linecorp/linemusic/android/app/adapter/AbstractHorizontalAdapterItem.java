/*
 * Shows a horizontally scrolling list as one section of an outer list. The outer list sees at most
 * two rows: an optional separator row (view type 0) carrying the holder's SeparateTagModel, and
 * one row (view type 1) hosting a nested RecyclerView. Each getItemList call rebuilds these
 * placeholder rows with newItemInstance and pushes the holder's count and list into the inner
 * AbstractRecyclerViewHorizontalAdapter, so the inner data is refreshed as a side effect of every
 * count or list query; onPreparedContents then asks the inner adapter to redraw. Subclasses supply
 * the placeholder model and may change the separator style, layout manager, bottom margin and
 * fling handling.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemHorizontalListLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SeparateTagModel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractHorizontalAdapterItem<E extends BaseModel> extends AbstractAdapterItem<E> implements RecyclerViewAdapter.AdapterItem.OnPreparedContents<E>
{
	public static interface HorizontalAdapterDataHolder<V extends BaseModel> extends AbstractAdapterItem.AdapterDataHolder<V>
	{
		SeparateTagModel getSeparateItem();

		boolean hasEmptyLayout();
	}

	private final BasicClickEventController<E> controller;
	private final AbstractRecyclerViewHorizontalAdapter<E> adapter;
	private final HorizontalAdapterDataHolder<E> holder;

	private final int color;
	private final ItemHorizontalListLayout.SnapType snapType;

	public AbstractHorizontalAdapterItem(@NonNull Fragment fragment, @NonNull AbstractRecyclerViewHorizontalAdapter<E> adapter, @NonNull HorizontalAdapterDataHolder<E> holder, BasicClickEventController<E> controller)
	{
		// Defaults to color 0 and no snapping.
		this(fragment, adapter, holder, controller, 0, ItemHorizontalListLayout.SnapType.NONE);
	}

	public AbstractHorizontalAdapterItem(@NonNull Fragment fragment, @NonNull AbstractRecyclerViewHorizontalAdapter<E> adapter, @NonNull HorizontalAdapterDataHolder<E> holder, BasicClickEventController<E> controller, ItemHorizontalListLayout.SnapType snapType)
	{
		this(fragment, adapter, holder, controller, 0, snapType);
	}

	public AbstractHorizontalAdapterItem(@NonNull Fragment fragment, @NonNull AbstractRecyclerViewHorizontalAdapter<E> adapter, @NonNull HorizontalAdapterDataHolder<E> holder, BasicClickEventController<E> controller, @ColorInt int color)
	{
		this(fragment, adapter, holder, controller, color, ItemHorizontalListLayout.SnapType.NONE);
	}

	public AbstractHorizontalAdapterItem(@NonNull Fragment fragment, @NonNull AbstractRecyclerViewHorizontalAdapter<E> adapter, @NonNull HorizontalAdapterDataHolder<E> holder, BasicClickEventController<E> controller, @ColorInt int color, ItemHorizontalListLayout.SnapType snapType)
	{
		super(fragment, holder, controller);

		this.adapter = adapter;
		this.holder = holder;
		this.controller = controller;
		this.color = color;
		this.snapType = snapType;
	}

	@Override
	@Nullable
	public BasicClickEventController<E> getBasicClickEventController()
	{
		return this.controller;
	}

	@Override
	@Nullable
	final public List<E> getItemList()
	{
		// Built fresh on each call, e.g. a separator plus non-empty data gives 2 rows; no
		// separator, no data and no empty layout gives null.
		List<E> adapterList = new ArrayList<>();

		{
			SeparateTagModel separateItem = holder.getSeparateItem();
			if (separateItem != null)
			{
				E temp = newItemInstance();
				// The view types set here must match the cases in onCreateViewHolder.
				temp.viewType = 0;
				temp.tag = separateItem;

				adapterList.add(temp);
			}
		}

		List<E> dataList = super.getItemList();

		// The list row is kept even with no data when the holder asks for an empty layout.
		if (holder.hasEmptyLayout() || (dataList != null && !dataList.isEmpty()))
		{
			E temp = newItemInstance();
			temp.viewType = 1;

			adapterList.add(temp);
		}

		// Pushes data into the inner adapter, which caps the count at the list size.
		adapter.setData(holder.getCount(), holder.getList());

		return adapterList.isEmpty() ? null : adapterList;
	}

	@Override
	final public int getItemCount()
	{
		// Goes through getItemList, so each count query also resets the inner adapter's data; the
		// result is 0, 1 or 2.
		List<E> list = getItemList();
		if (list == null || list.isEmpty())
			return 0;

		return list.size();
	}

	@Override
	public void onPreparedContents(int count, List<E> list)
	{
		// The arguments are ignored because the data already reached the inner adapter through
		// getItemList.
		adapter.notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerViewEx.ViewHolderEx<E> onCreateViewHolder(ViewGroup parent, int viewType)
	{
		switch (viewType)
		{
			case 0:
				return getSeparatorType().createLayout(mContext, parent);

			case 1:
				return instantiateHorizontalListLayout(parent, instantiateLayoutManager(mContext), adapter);
		}

		// Any view type other than the two placeholder types is a hard error.
		throw new RuntimeException("wrong viewType. " + viewType);
	}

	@Override
	final public int getItemViewTypeCount()
	{
		// Fixed at 2 to match the separator and list row types.
		return 2;
	}

	protected abstract E newItemInstance();

	protected int getRecyclerViewBottomMargin() {
		return 0;
	}

	protected ItemSeparatorLayout.Type getSeparatorType()
	{
		return ItemSeparatorLayout.Type.DEFAULT;
	}

	@NonNull
	protected RecyclerView.LayoutManager instantiateLayoutManager(Context context)
	{
		return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
	}

	/**
	 * Every list row created is attached to the same inner adapter instance, and flings on it are
	 * forwarded to onFling.
	 */
	protected RecyclerViewEx.ViewHolderEx<E> instantiateHorizontalListLayout(ViewGroup parent, RecyclerView.LayoutManager layoutManager, AbstractRecyclerViewHorizontalAdapter<E> adapter)
	{
		ItemHorizontalListLayout itemHorizontalListLayout = ItemHorizontalListLayout.newInstance(mContext, parent, layoutManager, color, snapType, getRecyclerViewBottomMargin());
		itemHorizontalListLayout.setOnFlingBehavior(new Runnable()
		{
			@Override
			public void run()
			{
				onFling();
			}
		});

		itemHorizontalListLayout.setAdapter(adapter);
		return itemHorizontalListLayout;
	}

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void onFling()
	{}
}
