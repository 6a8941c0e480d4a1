/*
 * Inner adapter for a horizontal row: setData stores the list and a visible count, binding tags
 * each row's view and clickable views with its model and position, and one shared listener reads
 * those tags back to call the BasicClickEventController. Recycling clears the tags and listeners
 * so a reused view carries no stale model. Subclasses can add work after each bind through
 * onPostBindViewHolder.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.model.BaseModel;

import java.util.List;

public abstract class AbstractRecyclerViewHorizontalAdapter<E extends BaseModel> extends RecyclerView.Adapter<RecyclerViewEx.ViewHolderEx<E>>
{
	private int itemCount;
	private List<E> list;

	private final BasicClickEventController<E> clickEventController;

	public AbstractRecyclerViewHorizontalAdapter(BasicClickEventController<E> clickEventController)
	{
		this.clickEventController = clickEventController;
	}

	public void setData(int itemCount, List<E> list)
	{
		// The count never exceeds the list size: list of 10 with count 6 gives 6, with count 20
		// gives 10, and a null list gives 0.
		this.itemCount = (list == null ? 0 : Math.min(list.size(), itemCount));
		this.list = list;
	}

	@Override
	public int getItemViewType(int position)
	{
		BaseModel item = getItem(position);

		// The row's own viewType picks the layout; a null row maps to 0.
		return item == null ? 0 : item.viewType;
	}

	@Override
	public int getItemCount()
	{
		return this.itemCount;
	}

	@Nullable
	public E getItem(int adapterPosition)
	{
		// The list is not checked for null here; while it is null the count is 0, so RecyclerView
		// asks for no positions.
		return this.list.get(adapterPosition);
	}

	protected List<E> getList()
	{
		return this.list;
	}

	@Override
	final public void onBindViewHolder(final RecyclerViewEx.ViewHolderEx<E> holder, int position)
	{
		E item = getItem(position);

		final View itemView = holder.getItemView();
		itemView.setTag(R.id.tag_model, item);
		itemView.setTag(R.id.tag_position, position);

		View[] clickableViews = holder.getClickableViews();
		if (clickableViews != null && clickableViews.length > 0)
		{
			for (View view : clickableViews)
			{
				view.setOnClickListener(clickListener);
				view.setTag(R.id.tag_model, item);
				view.setTag(R.id.tag_position, position);
			}
		}

		holder.onBindView(item, position, -1);

		// Runs after the holder has bound its model.
		onPostBindViewHolder(holder, position);
	}

	@Override
	final public void onViewRecycled(RecyclerViewEx.ViewHolderEx<E> holder)
	{
		super.onViewRecycled(holder);

		final View itemView = holder.getItemView();
		itemView.setTag(R.id.tag_model, null);
		itemView.setTag(R.id.tag_position, null);

		View[] clickableViews = holder.getClickableViews();
		if (clickableViews != null && clickableViews.length > 0)
		{
			for (View view : clickableViews)
			{
				view.setOnClickListener(null);
				view.setTag(R.id.tag_model, null);
				view.setTag(R.id.tag_position, null);
			}
		}

		holder.onViewRecycled();
	}

	private final View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// A view whose tags were cleared on recycle has a null position and is ignored.
			Object tag = view.getTag(R.id.tag_position);
			if (tag instanceof Integer)
			{
				int position = (int) tag;

				E item = (E) view.getTag(R.id.tag_model);

				clickEventController.onClick(view, position, item);
			}
		}
	};

	protected void onPostBindViewHolder(RecyclerViewEx.ViewHolderEx<E> holder, int position)
	{
	}
}
