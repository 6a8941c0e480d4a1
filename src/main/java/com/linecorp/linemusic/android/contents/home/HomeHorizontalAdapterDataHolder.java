/*
 * Adapts one TopTrend section of a shared DataHolder<TopTrendResponse> to the horizontal adapter's
 * data holder interface. Every accessor resolves the section again through getTrendItem, so its
 * results follow whatever response the DataHolder holds at call time. A missing section gives a
 * null separator, a zero count and a null list.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

import java.util.List;

public class HomeHorizontalAdapterDataHolder<E extends BaseModel> implements AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<E>
{
	private final DataHolder<TopTrendResponse> dataHolder;
	private final TopTrend.Type type;

	public HomeHorizontalAdapterDataHolder(DataHolder<TopTrendResponse> _DataHolder, TopTrend.Type _Type)
	{
		dataHolder = _DataHolder;
		type = _Type;
	}

	public TopTrendItem<MoreList<E>> getTrendItem() {
		// The type selects its own section from the current response, and the result may be null
		// when that section is absent.
		return type.getTrendItem(dataHolder.get());
	}

	@Override
	public SeparateTagModel getSeparateItem() {
		TopTrendItem<MoreList<E>> topTrendItem_ = getTrendItem();
		// The has-more flag comes from isHaveMore. That method is protected, so a subclass can
		// override it to change the flag.
		return topTrendItem_ == null ? null : new SeparateTagModel(topTrendItem_.title, isHaveMore());
	}

	protected boolean isHaveMore() {
		return true;
	}

	@Override
	public int getCount()
	{
		int count_ = 0;

		TopTrendItem<MoreList<E>> trendItem_ = getTrendItem();
		if (trendItem_ != null && trendItem_.content != null) {
			// A null item list counts as zero items.
			count_ = trendItem_.content.itemList == null ?
					0 : trendItem_.content.itemList.size();

			// The count is capped at displayCount. For example, 10 items with displayCount 6 give
			// 6, and 4 items with displayCount 20 give 4.
			count_ = Math.min(trendItem_.content.displayCount, count_);
		}

		return count_;
	}

	@Nullable
	@Override
	public List<E> getDataList()
	{
		List<E> list_ = null;
		TopTrendItem<MoreList<E>> trendItem_ = getTrendItem();
		if (trendItem_ != null && trendItem_.content != null) {
			// The list is returned as getItemList gives it, without the displayCount limit that
			// getCount applies.
			list_ = trendItem_.content.getItemList();
		}

		return list_;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean hasEmptyLayout() {
		return false;
	}
}
