/*
 * Base for one section of a larger list: each section reads its rows from an AdapterDataHolder and
 * changes that holder's list in place. getItemList hands back the holder's list and getItemCount
 * caps it by the holder's count; the remove and move methods all change that same list, so they
 * only work when the holder returns a mutable list. Selectable rows are found by casting to
 * SelectableItem, with separator rows skipped unless the caller or the holder's edit rule keeps
 * them. Nested classes give a fixed-height blank spacer row and an empty section backed by an
 * injector holder.
 */
package com.linecorp.linemusic.android.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.ViewMode;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.SelectableItem;
import com.linecorp.linemusic.android.model.VisibleItem;
import com.linecorp.linemusic.android.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbstractAdapterItem<E extends BaseModel> implements RecyclerViewAdapter.AdapterItem<E>
{
	public static final String TAG = "AbstractAdapterItem";
	public static final int NO_ID = -1;

	public static interface AdapterDataInjector<E extends BaseModel>
	{
		void setList(@Nullable List<E> list);
	}

	/**
	 * Source of a section's rows: getList is what this class shows and edits, getRawList feeds the
	 * play index, and getCount caps the visible rows only when it is positive.
	 */
	public static interface AdapterDataHolder<E extends BaseModel>
	{
		@Nullable
		List<E> getList();
		@Nullable
		List<E> getRawList();

		int getCount();

		E removeSeparatorIfNeeded(E itemToRemove);
		boolean hasSeparatorForEdit();

		boolean isModified();

		void performSwitchList(ViewMode viewMode);
		void performMergeList(ViewMode mode, ViewMode current);
		void performInvalidateList(ViewMode viewMode);
	}

	/**
	 * Per-item key/value store behind setTag and getTag; a key never set reads back as null.
	 */
	private final SparseArray<Object> tags = new SparseArray<>();

	protected final Fragment mFragment;
	protected final Context mContext;
	protected final FragmentActivity mFragmentActivity;
	public final AdapterDataHolder<E> mAdapterDataHolder;
	private final BasicClickEventController<E> clickEventController;

	public AbstractAdapterItem(@NonNull Fragment fragment, @NonNull final AdapterDataHolder<E> adapterDataHolder, BasicClickEventController<E> clickEventController)
	{
		this.mFragment = fragment;
		// Context and activity are read once here, so an item built before its fragment is
		// attached keeps null for both.
		this.mContext = fragment.getContext();
		this.mFragmentActivity = fragment.getActivity();
		this.mAdapterDataHolder = adapterDataHolder;
		this.clickEventController = clickEventController;
	}

	@Override
	public void setTag(int tag, Object data)
	{
		this.tags.put(tag, data);
	}

	@Override
	public Object getTag(int tag)
	{
		return this.tags.get(tag);
	}

	@Override
	@Nullable
	public BasicClickEventController<E> getBasicClickEventController()
	{
		return this.clickEventController;
	}

	@Override
	@Nullable
	public List<E> getItemList()
	{
		return this.mAdapterDataHolder.getList();
	}

	@Override
	@Nullable
	public List<E> getPlayList()
	{
		// Uses the holder's raw list, not the list shown by getItemList, as the input to the play
		// index.
		return ModelHelper.generatePlayIndex(this.mAdapterDataHolder.getRawList());
	}

	@Override
	public int getItemCount()
	{
		List<E> list = getItemList();
		if (list == null || list.isEmpty())
			return 0;

		int count = mAdapterDataHolder.getCount();
		int size = list.size();

		// A count of zero or less means no cap: count 10 with 25 rows gives 10, count 30 gives 25,
		// count 0 gives 25.
		return count > 0 ? (count < size ? count : size) : size;
	}

	public boolean isSupportVisibleItem()
	{
		List<E> list = getItemList();
		if (list == null || list.isEmpty())
			return false;

		// Only the first row is checked, so the answer holds for the whole list only if all rows
		// share its type.
		return list.get(0) instanceof VisibleItem;
	}

	/**
	 * A null item falls through to null because instanceof is false; a separator gives null only
	 * when skipSeparator is set.
	 */
	public SelectableItem getSelectableItem(E item, boolean skipSeparator)
	{
		SelectableItem selectableItem;
		if (skipSeparator && (item != null && item.isSeparator))
		{
			selectableItem = null;
		}
		else if (item instanceof SelectableItem)
		{
			selectableItem = (SelectableItem) item;
		}
		else
		{
			selectableItem = null;
		}
		return selectableItem;
	}

	public SelectableItem getSelectableItem(E item)
	{
		return getSelectableItem(item, true);
	}

	/**
	 * Starts from the full size and subtracts each row that is not selectable or is a separator,
	 * e.g. 5 rows with one separator and one plain row give 3.
	 */
	public int getSelectableItemCount()
	{
		int count;

		List<E> adapterList = this.mAdapterDataHolder.getList();
		if (adapterList == null)
		{
			count = 0;
		}
		else
		{
			count = adapterList.size();

			for (E item : adapterList)
			{
				SelectableItem selectableItem = getSelectableItem(item);
				if (selectableItem == null)
				{
					count--;
				}
			}
		}

		return count;
	}

	public void removeSelectableItems(List<SelectableItem> itemsToRemove)
	{
		List<E> adapterList = getItemList();
		if (adapterList == null)
			return;

		List<E> listToRemove = new ArrayList<>(itemsToRemove.size());

		for (E item : adapterList)
		{
			// Separators can match only when the holder keeps them for edit mode; matching uses
			// the list's equality check.
			SelectableItem selectableItem = getSelectableItem(item, !this.mAdapterDataHolder.hasSeparatorForEdit());
			if (itemsToRemove.contains(selectableItem))
			{
				listToRemove.add(item);
			}
		}

		// Matches are collected first and removed after the loop, since removing while iterating
		// the same list would throw ConcurrentModificationException; removeAll also drops every
		// equal duplicate.
		adapterList.removeAll(listToRemove);
	}

	public void removeItems(List<E> itemsToRemove)
	{
		List<E> adapterList = getItemList();
		if (adapterList == null)
			return;

		List<E> listToRemove = new ArrayList<>(itemsToRemove.size());

		// Matches the holder's rows by equality with the given items.
		for (E item : adapterList)
		{
			if (itemsToRemove.contains(item))
			{
				listToRemove.add(item);
			}
		}

		adapterList.removeAll(listToRemove);
	}

	@Override
	public void moveItem(int fromPosition, int toPosition)
	{
		List<E> adapterList = getItemList();
		if (adapterList == null)
			return;

		if (fromPosition < toPosition)
		{
			// Rotating the span moves one row and shifts the rest: on [a,b,c,d,e], from 1 to 3
			// rotates [b,c,d] by -1, giving [a,c,d,b,e]; from 3 to 1 rotates it by 1, giving
			// [a,d,b,c,e]. Equal positions change nothing, and positions outside the list make
			// subList throw.
			Collections.rotate(adapterList.subList(fromPosition, toPosition + 1), -1);
		}
		else if (fromPosition > toPosition)
		{
			Collections.rotate(adapterList.subList(toPosition, fromPosition + 1), 1);
		}
	}

	@Override
	public void removeItem(int position)
	{
		List<E> adapterList = getItemList();
		if (adapterList == null)
			return;

		// An out-of-range position throws from List.remove.
		adapterList.remove(position);
	}

	@Override
	public void finishMoveItem(long itemID)
	{

	}

	public AdapterDataHolder<E> getAdapterDataHolder()
	{
		return mAdapterDataHolder;
	}

	/**
	 * Whether the list was changed in edit mode.
	 */
	public boolean isModified()
	{
		// Reports false when there is no holder rather than failing.
		return mAdapterDataHolder != null && mAdapterDataHolder.isModified();
	}

	/**
	 * One fixed-height blank row: its holder always shows a single Null model and it has no click
	 * controller.
	 */
	public static class SpaceAdapterItem extends AbstractAdapterItem<Null>
	{
		final int height;

		public SpaceAdapterItem(@NonNull Fragment fragment, final int height)
		{
			super(fragment, new SimpleAdapterDataHolder<Null>()
				{
					// The singleton list cannot be changed, so removeItem or moveItem on this item
					// would throw UnsupportedOperationException.
					final List<Null> items = Collections.singletonList(new Null());

					@Override
					@Nullable
					public List<Null> getDisplayList()
					{
						return items;
					}
				}, null);

			this.height = height;
		}

		@NonNull
		@Override
		public RecyclerViewEx.ViewHolderEx<Null> onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = new View(mContext);
			ViewUtils.setHeight(itemView, height, -1);

			// The holder binds nothing and exposes no clickable views, so the row is only empty
			// space.
			return new RecyclerViewEx.ViewHolderEx(itemView, null)
			{
				@Override
				public void onBindView(@Nullable BaseModel model, int adapterPosition, int listPosition)
				{
					bindModel((Null) model, adapterPosition, listPosition);
				}

				public void bindModel(@Nullable Null model, int adapterPosition, int listPosition)
				{
				}

				@Override
				@Nullable
				public View[] getClickableViews()
				{
					return null;
				}

				@Override
				public void onViewRecycled()
				{
				}
			};
		}

		@Override
		public int getItemViewTypeCount()
		{
			return 1;
		}
	}

	/**
	 * The same blank spacer row as SpaceAdapterItem, under the name its callers use.
	 */
	public static class DummyAdapterItem extends SpaceAdapterItem
	{
		public DummyAdapterItem(@NonNull Fragment fragment, final int height)
		{
			super(fragment, height);
		}
	}

	/**
	 * The holder {@link com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder},
	 * under the nested name its callers use.
	 */
	public static abstract class SimpleAdapterDataHolder<E extends BaseModel>
		extends com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder<E>
	{
	}

	/**
	 * A section with no click controller whose rows come from an InjectorAdapterDataHolder of Null
	 * models.
	 */
	public static class EmptyAdapterItem extends AbstractAdapterItem<Null>
	{
		public EmptyAdapterItem(@NonNull Fragment fragment)
		{
			super(fragment, new SimpleAdapterDataHolder.InjectorAdapterDataHolder<Null>(), null);
		}

		@NonNull
		@Override
		public RecyclerViewEx.ViewHolderEx<Null> onCreateViewHolder(ViewGroup parent, int viewType)
		{
			return null;
		}

		@Override
		public int getItemViewTypeCount()
		{
			return 1;
		}
	}
}
