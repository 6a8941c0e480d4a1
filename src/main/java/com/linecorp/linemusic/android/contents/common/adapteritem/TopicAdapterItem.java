/*
 * Creates topic rows using one of two layouts, chosen by the type fixed at construction rather
 * than by the viewType passed to onCreateViewHolder, so every row from one instance uses the same
 * layout. Data and click handling go to AbstractAdapterItem.
 */
package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemTopicLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemTopicVerticalThumbnailLayout;
import com.linecorp.linemusic.android.model.topic.Topic;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * 타이틀 정보와 해당 Topic의 대표썸네일 정보를 표시해 주는 어뎁터.<br>
 * {@link ItemTopicLayout} 을 TOPIC_TYPE_COVERART와  {@link ItemTopicVerticalThumbnailLayout}을 TOPIC_TYPE_V_THUMBNAIL가 각각 표시해 준다.
 */
public class TopicAdapterItem extends AbstractAdapterItem<Topic> {
    /**
     * Values accepted for the constructor's type argument; 0 selects the vertical thumbnail layout
     * and 1 the cover art layout.
     */
    public static final int TOPIC_TYPE_V_THUMBNAIL = 0;
    public static final int TOPIC_TYPE_COVERART = 1;

    /**
     * The initializer is always overwritten by the constructor, so the default never survives
     * construction.
     */
    private int type = TOPIC_TYPE_COVERART;

    /**
     * TopicAdapterItem constructor
     *
     * @param type                  Type 정보.
     * @param fragment              Fragment 정보.
     * @param adapterDataHolder     해당 타입의 요소 Holder.
     * @param basicClickEventController BasicClickEventController 정보.
     */
    public TopicAdapterItem(final int type, final Fragment fragment, final AdapterDataHolder<Topic> adapterDataHolder, final BasicClickEventController<Topic> basicClickEventController) {
        super(fragment, adapterDataHolder, basicClickEventController);
        this.type = type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewTypeCount() {
        // Reports 2 view types, although onCreateViewHolder's choice ignores viewType.
        return 2;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Topic> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (type) {
            case TOPIC_TYPE_V_THUMBNAIL: {
                return ItemTopicVerticalThumbnailLayout.newInstance(parent, mFragment);
            }
            case TOPIC_TYPE_COVERART: {
                return ItemTopicLayout.newInstance(parent, mFragment);
            }
        }

        // Reached only when type is neither 0 nor 1. The message carries viewType, not the type
        // field.
        JavaUtils.throwException("Unsupported type:", viewType);
        return null;
    }
}
