/*
 * Supplies one horizontal top trend section's header, item count and list. It finds the section's
 * item by type in the shared response on every call and caches nothing.
 */
package com.linecorp.linemusic.android.contents.toptrend;

import android.support.annotation.Nullable;

import com.linecorp.linemusic.android.app.adapter.SimpleHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.SeparateTagModel;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendItem;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

import java.util.List;

public class TopTrendHorizontalAdapterDataHolder<E extends BaseModel>
        extends SimpleHorizontalAdapterDataHolder<E> {

    private final TopTrend.Type type;
    private final DataHolder<TopTrendResponse> topTrendDataHolder;

    protected boolean isHaveMore() {
        // Feeds the header's more flag; subclasses can return false.
        return true;
    }

    public TopTrendHorizontalAdapterDataHolder(DataHolder<TopTrendResponse> topTrendDataHolder, TopTrend.Type type) {
        this.topTrendDataHolder = topTrendDataHolder;
        this.type = type;
    }

    public TopTrendItem<MoreList<E>> getTrendItem() {
        // Reads the data holder on every call, so each result reflects the latest response.
        return type.getTrendItem(topTrendDataHolder.get());
    }

    @Override
    public SeparateTagModel getSeparateItem() {
        TopTrendItem<MoreList<E>> topTrendItem = getTrendItem();
        if (topTrendItem == null) {
            // No header when the response has no item for this type.
            return null;
        }
        return new SeparateTagModel(topTrendItem.title, topTrendItem.subTitle, isHaveMore(), false);
    }

    @Override
    public int getCount() {
        TopTrendItem<MoreList<E>> topTrendItem = getTrendItem();
        int listSize = 0;
        if (topTrendItem != null && topTrendItem.content != null) {
            listSize = topTrendItem.content.itemList != null ? topTrendItem.content.itemList.size() : 0;
            // The count is capped by displayCount. Example: displayCount 10 with 6 items gives 6,
            // displayCount 5 with 20 items gives 5, and a null list gives 0.
            return Math.min(topTrendItem.content.displayCount, listSize);
        }
        return 0;
    }

    @Nullable
    @Override
    public List<E> getList() {
        TopTrendItem<MoreList<E>> topTrendItem = getTrendItem();
        if (topTrendItem != null && topTrendItem.content != null) {
            // Returns the whole list; only getCount applies the displayCount cap.
            return topTrendItem.content.getItemList();
        }
        return null;
    }

    @Override
    public boolean hasEmptyLayout() {
        return false;
    }


}
