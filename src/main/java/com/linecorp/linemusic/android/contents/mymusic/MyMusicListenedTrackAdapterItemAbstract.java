/*
 * Builds the horizontally scrolling "recently played" row of the My Music screen from the
 * TopMyMusicResponse in a DataHolder. The static factory wraps that holder in an anonymous
 * HorizontalAdapterDataHolder that keeps no state and calls ModelHelper.getResult(dataHolder)
 * again on every call, so the row always follows the holder's current result. The instance
 * supplies a RecyclerView adapter that builds an ItemListenedTrackHorizontalItemLayout cell for
 * each position. It also supplies its own horizontal container with a loading layout, into which
 * that adapter is set.
 */
package com.linecorp.linemusic.android.contents.mymusic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemHorizontalListLoadingLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.mymusic.ItemListenedTrackHorizontalItemLayout;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.top.TopMyMusic;
import com.linecorp.linemusic.android.model.top.TopMyMusicResponse;
import com.linecorp.linemusic.android.model.track.Track;

import java.util.List;

public class MyMusicListenedTrackAdapterItemAbstract extends AbstractHorizontalAdapterItem<Track>
{
	public static MyMusicListenedTrackAdapterItemAbstract newInstance(@NonNull Fragment fragment, @NonNull final DataHolder<TopMyMusicResponse> dataHolder, BasicClickEventController<Track> eventController)
	{
		return new MyMusicListenedTrackAdapterItemAbstract(fragment, new HorizontalAdapterDataHolder<Track>()
		{
			@Override
			public int getCount()
			{
				// The row depends on userCacheList as well as listenedTrackList, so with no result
				// or with a null userCacheList it has no cells at all.
				final TopMyMusic response = ModelHelper.getResult(dataHolder);
				if (response == null || response.userCacheList == null)
				{
					return 0;
				}

				// A null track list still yields one slot, which matches hasEmptyLayout returning
				// true for the same case.
				if (response.listenedTrackList == null)
				{
					return 1;
				}

				final int size = response.listenedTrackList.size();
				if (size <= 0)
				{
					return 0;
				}

				// The count is capped by displayCount: 12 tracks with displayCount 10 give 10, and
				// 3 tracks with displayCount 10 give 3.
				return Math.min(size, response.listenedTrackList.displayCount);
			}

			@Nullable
			@Override
			public List<Track> getDataList()
			{
				final TopMyMusic response = ModelHelper.getResult(dataHolder);
				// Returns the whole item list, not cut to displayCount, so it can be longer than
				// getCount; null under the same conditions that make getCount return 0 or 1.
				return (response == null || response.userCacheList == null || response.listenedTrackList == null ? null : response.listenedTrackList.getItemList());
			}

			@Override
			public boolean isModified()
			{
				return false;
			}

			@Override
			public boolean hasEmptyLayout()
			{
				final TopMyMusic response = ModelHelper.getResult(dataHolder);
				// True whenever a result exists and listenedTrackList is null; userCacheList is
				// not checked here, unlike getCount.
				return (response == null ? false : response.listenedTrackList == null);
			}

			@Override
			public SeparateTagModel getSeparateItem()
			{
				SeparateTagModel separateItem = null;
				final TopMyMusic response = ModelHelper.getResult(dataHolder);
				if (response != null && response.userCacheList != null)
				{
					final List<Track> dataList = getDataList();
					// The separator is built only when userCacheList is non-null, otherwise null
					// is returned; the last flag is true when the track list is null or empty.
					separateItem = new SeparateTagModel(ResourceHelper.getString(R.string.navi_recentlyplayed), true, (dataList == null || dataList.isEmpty()));
				}

				return separateItem;
			}
		}, eventController);
	}

	/**
	 * Unlike the offline row, no background color is passed to the superclass.
	 */
	public MyMusicListenedTrackAdapterItemAbstract(@NonNull Fragment fragment, @NonNull HorizontalAdapterDataHolder<Track> adapterDataHoler, BasicClickEventController<Track> eventController)
	{
		super(fragment, adapterDataHoler, eventController);
	}

	@Override
	public AbstractRecyclerViewHorizontalAdapter<Track> instantiateHorizontalAdapter()
	{
		// The adapter shares the item's click controller, and every viewType produces the same
		// cell layout.
		return new AbstractRecyclerViewHorizontalAdapter<Track>(getBasicClickEventController())
		{
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
			{
				return newItemViewHolder(parent, viewType);
			}

			public RecyclerViewEx.ViewHolderEx<Track> newItemViewHolder(ViewGroup parent, int viewType)
			{
				// Each cell asks the data holder for the total count when it lays itself out.
				return ItemListenedTrackHorizontalItemLayout.newInstance(MyMusicListenedTrackAdapterItemAbstract.this.mFragment, parent, new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
					@Override
					public int getCount() {
						return MyMusicListenedTrackAdapterItemAbstract.this.mAdapterDataHolder.getCount();
					}
				});
			}
		};
	}

	/**
	 * Reports that this row builds its own horizontal container, which is done in
	 * onCreateCustomHorizontalViewHolder.
	 */
	@Override
	protected boolean isCustomHorizontalLayout()
	{
		return true;
	}

	@NonNull
	@Override
	protected RecyclerViewEx.ViewHolderEx<Track> onCreateCustomHorizontalViewHolder(ViewGroup parent, final AbstractRecyclerViewHorizontalAdapter<Track> horizontalAdapter, RecyclerView.LayoutManager layoutManager)
	{
		// The layoutManager argument is not used; a new one comes from
		// instantiateLayoutManager(mContext), with the row height and color taken from resources.
		final ItemHorizontalListLoadingLayout horizontalLayout = ItemHorizontalListLoadingLayout.newInstance(mContext, parent, instantiateLayoutManager(mContext), ResourceHelper.getDimen(R.dimen.v3_mymusic_horizontal_item_height), ResourceHelper.getColor(R.color.v3_com01_10));
		// The adapter passed in is attached here, so the returned container already shows the
		// items.
		horizontalLayout.setAdapter(horizontalAdapter);
		return horizontalLayout;
	}

	@Override
	protected ItemSeparatorLayout.Type getSeparatorType()
	{
		return ItemSeparatorLayout.Type.MY;
	}

	@Override
	protected Track newItemInstance()
	{
		// Supplies an empty Track when the base class asks for a new item.
		return new Track();
	}
}
