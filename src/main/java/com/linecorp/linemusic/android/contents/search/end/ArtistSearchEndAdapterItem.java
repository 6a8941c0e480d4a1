/*
 * Adapter item for artist search results. It has a single view type, 0, whose rows are built by
 * ItemSearchArtistLayout in its NORMAL type.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchArtistLayout;
import com.linecorp.linemusic.android.model.artist.Artist;

public class ArtistSearchEndAdapterItem extends AbstractAdapterItem<Artist> {

    /**
     * Artists shown through this item must have this view type set, because it is the only one
     * onCreateViewHolder accepts.
     */
    protected static final int TYPE_IMAGE_ITEM = 0;

    public ArtistSearchEndAdapterItem(@NonNull final Fragment fragment, @NonNull final AdapterDataHolder<Artist> dataHolder, BasicClickEventController<Artist> reactions) {
        super(fragment, dataHolder, reactions);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Artist> onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_IMAGE_ITEM:
                return ItemSearchArtistLayout.newInstance(mFragment, parent, ItemSearchArtistLayout.Type.NORMAL);
        }

        // Any other view type throws here, at view holder creation.
        throw new RuntimeException("wrong viewType. " + viewType);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }
}
