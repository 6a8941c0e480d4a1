/*
 * Supplies a horizontal row of albums for the home screen. The static factory wraps the shared
 * TopTrendResponse holder and a section type in a HomeHorizontalAdapterDataHolder. The constructor
 * passes that holder and the click controller to AbstractHorizontalAdapterItem. The base class
 * then gets the inner adapter, blank Album instances and the separator type from the overrides
 * here. Every card is an ItemNewAlbumLayout, because the adapter ignores viewType.
 */
package com.linecorp.linemusic.android.contents.home;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractHorizontalAdapterItem;
import com.linecorp.linemusic.android.app.adapter.AbstractRecyclerViewHorizontalAdapter;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.home.ItemNewAlbumLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.model.top.TopTrend;
import com.linecorp.linemusic.android.model.top.TopTrendResponse;

public class NewAlbumAdapterItem extends AbstractHorizontalAdapterItem<Album> {
    /**
     * Preferred entry point: callers pass the raw response holder and the section type, and this
     * method builds the HomeHorizontalAdapterDataHolder.
     */
    public static NewAlbumAdapterItem newInstance(@NonNull final Fragment parentFr,
                                                  @NonNull final DataHolder<TopTrendResponse> dataHolder,
                                                  @NonNull final TopTrend.Type sectionType,
                                                  @NonNull final BasicClickEventController<Album> controller,
                                                  final ItemSeparatorLayout.Type separatorType) {
        return new NewAlbumAdapterItem(
                parentFr,
                new HomeHorizontalAdapterDataHolder<>(dataHolder, sectionType),
                controller,
                separatorType);
    }

    public NewAlbumAdapterItem(@NonNull final Fragment parentFr,
                               @NonNull final AbstractHorizontalAdapterItem.HorizontalAdapterDataHolder<Album> dataHolder,
                               final BasicClickEventController<Album> controller,
                               final ItemSeparatorLayout.Type separatorType) {
        super(parentFr, dataHolder, controller);
        mSeparatorType = separatorType;
    }

    /**
     * Set once in the constructor and returned unchanged by getSeparatorType; nothing here rejects
     * null, since the parameter is not marked NonNull.
     */
    private final ItemSeparatorLayout.Type mSeparatorType;

    @Override
    public AbstractRecyclerViewHorizontalAdapter<Album> instantiateHorizontalAdapter() {
        // Builds a new adapter on each call, giving it the same controller the item was
        // constructed with.
        return new AbstractRecyclerViewHorizontalAdapter<Album>(getBasicClickEventController()) {
            @Override
            public RecyclerViewEx.ViewHolderEx<Album> onCreateViewHolder(ViewGroup parent, int viewType) {
                // Every view type gets the same album card; the holder's item count is read when
                // each view holder is created, not when it is later bound.
                return ItemNewAlbumLayout.newInstance(mFragment, parent, mHorizontalAdapterDataHolder.getCount());
            }
        };
    }

    @Override
    protected Album newItemInstance() {
        return new Album();
    }

    @Override
    protected ItemSeparatorLayout.Type getSeparatorType() {
        return mSeparatorType;
    }
}
