/*
 * Builds the horizontally scrolling "offline music" row of the My Music screen, listing the
 * entries of response.userCacheList as BaseModel items. As in the listened-track row, the factory
 * wraps the DataHolder in an anonymous data holder that reads the current result on each call.
 * Each cell's count callback asks that same data holder. Unlike that row, it uses the superclass's
 * own horizontal container and passes a background color to the constructor.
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
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.mymusic.ItemOfflineHorizontalItemLayout;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.top.TopMyMusic;
import com.linecorp.linemusic.android.model.top.TopMyMusicResponse;

import java.util.List;

public class MyMusicOfflineAdapterItemAbstract extends AbstractHorizontalAdapterItem<BaseModel>
{
	public static MyMusicOfflineAdapterItemAbstract newInstance(@NonNull Fragment fragment, @NonNull final DataHolder<TopMyMusicResponse> dataHolder, BasicClickEventController<BaseModel> eventController)
	{
		return new MyMusicOfflineAdapterItemAbstract(fragment, new HorizontalAdapterDataHolder<BaseModel>()
		{
			@Override
			public int getCount()
			{
				final TopMyMusic response = ModelHelper.getResult(dataHolder);
				// No result or a null userCacheList means no cells and, in getSeparateItem, no
				// separator.
				if (response == null || response.userCacheList == null)
				{
					return 0;
				}

				// An empty list still yields one slot, which is how the empty case is shown here,
				// since hasEmptyLayout is always false. For example, 3 entries give 3 and 0
				// entries give 1.
				return response.userCacheList.isEmpty() ? 1 : response.userCacheList.size();
			}

			@Nullable
			@Override
			public List<BaseModel> getDataList()
			{
				final TopMyMusic response = ModelHelper.getResult(dataHolder);
				// Returns the response's own list reference, which may be empty; null only when
				// there is no result.
				return (response == null ? null : response.userCacheList);
			}

			@Override
			public boolean isModified()
			{
				return false;
			}

			@Override
			public boolean hasEmptyLayout()
			{
				return false;
			}

			@Override
			public SeparateTagModel getSeparateItem()
			{
				SeparateTagModel separateItem = null;
				final TopMyMusic response = ModelHelper.getResult(dataHolder);
				if (response != null && response.userCacheList != null)
				{
					final List<BaseModel> dataList = getDataList();
					// The last flag is true when the list is empty, which is also the case where
					// getCount reports its single slot.
					separateItem = new SeparateTagModel(ResourceHelper.getString(R.string.navi_offlinemusic), true, (dataList == null || dataList.isEmpty()));
				}

				return separateItem;
			}

		}, eventController);
	}

	public MyMusicOfflineAdapterItemAbstract(@NonNull Fragment fragment, @NonNull HorizontalAdapterDataHolder<BaseModel> adapterDataHolder, BasicClickEventController<BaseModel> eventController)
	{
		// Passes the v3_com01_10 color to the superclass; the listened-track row uses the same
		// color for its container.
		super(fragment, adapterDataHolder, eventController, ResourceHelper.getColor(R.color.v3_com01_10));
	}

	@Override
	public AbstractRecyclerViewHorizontalAdapter<BaseModel> instantiateHorizontalAdapter()
	{
		return new AbstractRecyclerViewHorizontalAdapter<BaseModel>(getBasicClickEventController())
		{
			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
			{
				return newItemViewHolder(parent, viewType);
			}

			// The viewType is ignored, so every position gets the same offline cell layout.
			public RecyclerViewEx.ViewHolderEx<BaseModel> newItemViewHolder(ViewGroup parent, int viewType)
			{
				// Cells ask the data holder for the total count, as in the listened-track row.
				return ItemOfflineHorizontalItemLayout.newInstance(MyMusicOfflineAdapterItemAbstract.this.mFragment, parent, new RecyclerViewEx.ViewHolderEx.OnItemCountCallback() {
					@Override
					public int getCount() {
						return MyMusicOfflineAdapterItemAbstract.this.mAdapterDataHolder.getCount();
					}
				});
			}
		};
	}

	@Override
	protected BaseModel newItemInstance()
	{
		// BaseModel is instantiated as an anonymous subclass with no members added.
		return new BaseModel()
		{
		};
	}

	@Override
	protected ItemSeparatorLayout.Type getSeparatorType()
	{
		return ItemSeparatorLayout.Type.MY;
	}
}
