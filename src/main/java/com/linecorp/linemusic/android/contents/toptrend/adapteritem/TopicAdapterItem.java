/*
 * Builds one horizontally scrolling row of topics for the top-trend screen. newInstance wraps the
 * shared response holder in a holder tied to the given trend type. The adapter reads its item
 * count from that holder and makes each cell an ItemTopicLayout bound to the fragment. The item it
 * returns reports the given separator style and a bottom margin taken from resources, and logs an
 * analytics event when the row is flung.
 */
package com.linecorp.linemusic.android.contents.toptrend.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.toptrend.AbstractRecyclerViewTopTrendHorizontalAdapter;
import com.linecorp.linemusic.android.contents.toptrend.TopTrendHorizontalAdapterDataHolder;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.toptrend.ItemTopicLayout;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.TopTopic;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

public class TopicAdapterItem extends AbstractHorizontalAdapterItem<TopTopic>
{
    public static TopicAdapterItem newInstance(@NonNull final Fragment fragment, @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                               @NonNull final TopTrend.Type type, @NonNull final BasicClickEventController<TopTopic> clickEventController,
                                               final ItemSeparatorLayout.Type separatorType)
    {
        // This one wrapper is used by both the count callback and the item itself, so the
        // adapter's count and the item's data come from the same holder.
        final TopTrendHorizontalAdapterDataHolder<TopTopic> topTrendDataHolder = new TopTrendHorizontalAdapterDataHolder<>(dataHolder, type);

        // The count is read from the holder on every call rather than captured once, so the
        // adapter follows any change in the held data.
        final RecyclerViewEx.ViewHolderEx.OnItemCountCallback itemCountCallback = new RecyclerViewEx.ViewHolderEx.OnItemCountCallback()
        {
            @Override
            public int getCount()
            {
                return topTrendDataHolder.getCount();
            }
        };

        final AbstractRecyclerViewTopTrendHorizontalAdapter adapter = new AbstractRecyclerViewTopTrendHorizontalAdapter(clickEventController, itemCountCallback)
        {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType)
            {
                // Every view type gets the same topic layout, because viewType is passed along but
                // never used.
                return createTopicViewHolder(parent, viewType);
            }

            public RecyclerViewEx.ViewHolderEx<TopTopic> createTopicViewHolder(final ViewGroup parent, final int viewType)
            {
                // Each cell is bound to the fragment captured by newInstance, not to the parent
                // view's context.
                return ItemTopicLayout.newInstance(fragment, parent);
            }
        };

        // The constructor is private, so this factory is the only way to get an item with the
        // typed holder and this adapter wired together.
        return new TopicAdapterItem(fragment, adapter, topTrendDataHolder, clickEventController, separatorType);
    }

    private TopicAdapterItem(@NonNull final Fragment fragment,
                             @NonNull final AbstractRecyclerViewHorizontalAdapter<TopTopic> adapter,
                             @NonNull final HorizontalAdapterDataHolder<TopTopic> dataHolder,
                             final BasicClickEventController<TopTopic> clickEventController,
                             final ItemSeparatorLayout.Type separatorType)
    {
        super(fragment, adapter, dataHolder, clickEventController);

        // The separator type is stored unchanged and handed back as is by getSeparatorType.
        this.separatorType = separatorType;
    }

    @Override
    protected TopTopic newItemInstance()
    {
        // A new, empty TopTopic is built on each call.
        return new TopTopic();
    }

    @Override
    public ItemSeparatorLayout.Type getSeparatorType()
    {
        return separatorType;
    }

    @Override
    public void onFling()
    {
        // The event is logged on every fling, always under the same category and action names.
        AnalysisManager.event("v3_Module_Topics", "v3_Flick");
    }

    @Override
    public int getRecyclerViewBottomMargin()
    {
        // The margin is looked up from dimension resources on each call rather than cached.
        return ResourceHelper.getDimen(R.dimen.v3_home_margin_separate_height);
    }

    private final ItemSeparatorLayout.Type separatorType;
}
