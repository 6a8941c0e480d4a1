/*
 * Supplies a horizontal row of topics for the home screen. The factory wraps the response holder
 * and a section type in a HomeHorizontalAdapterDataHolder. The constructor passes that holder and
 * the controller to the three-argument base constructor and keeps the separator type. Every card
 * is an ItemTopicLayout, since the adapter ignores viewType.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemTopicLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.top.TopTopic;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

public class TopicAdapterItem extends AbstractHorizontalAdapterItem<TopTopic> {
    /**
     * Callers pass the raw response holder and the section type; the holder wrapping happens here,
     * so callers never construct it.
     */
    public static TopicAdapterItem newInstance(@NonNull final Fragment parentFr,
                                               @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                               @NonNull final TopTrend.Type sectionType,
                                               @NonNull final BasicClickEventController<TopTopic> controller,
                                               final ItemSeparatorLayout.Type separatorType) {
        return new TopicAdapterItem(
                parentFr,
                new HomeHorizontalAdapterDataHolder<>(dataHolder, sectionType),
                controller,
                separatorType);
    }

    public TopicAdapterItem(@NonNull final Fragment parentFr,
                            @NonNull final AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<TopTopic> dataHolder,
                            final BasicClickEventController<TopTopic> controller,
                            final ItemSeparatorLayout.Type separatorType) {
        super(parentFr, dataHolder, controller);
        mSeparatorType = separatorType;
    }

    /**
     * Assigned once in the constructor and returned as given by getSeparatorType; null is not
     * rejected.
     */
    private final ItemSeparatorLayout.Type mSeparatorType;

    @Override
    public AbstractRecyclerViewHorizontalAdapter<TopTopic> instantiateHorizontalAdapter() {
        // Builds a new adapter on each call, giving it the controller the item was constructed
        // with.
        return new AbstractRecyclerViewHorizontalAdapter<TopTopic>(getBasicClickEventController()) {
            @Override
            public RecyclerViewEx.ViewHolderEx<TopTopic> onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every view type maps to the same topic card; the holder's item count is read
                // when each view holder is created.
                return ItemTopicLayout.newInstance(mFragment, parent, mHorizontalAdapterDataHolder.getCount());
            }
        };
    }

    @Override
    protected TopTopic newItemInstance() {
        // Supplies a fresh, empty TopTopic each time the base class needs a blank model.
        return new TopTopic();
    }

    @Override
    protected ItemSeparatorLayout.Type getSeparatorType() {
        return mSeparatorType;
    }
}
