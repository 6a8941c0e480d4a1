/*
 * Adapter item for album search results. It has a single view type, 0, whose rows are built by
 * ItemSearchAlbumLayout with the fragment and parent.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchAlbumLayout;
import com.linecorp.linemusic.android.model.album.Album;

public class AlbumSearchEndAdapterItem extends AbstractAdapterItem<Album> {

    /**
     * Each album must carry this view type. AlbumSearchEndModelViewController's getDisplayList
     * sets it on every item.
     */
    protected static final int TYPE_IMAGE_ITEM = 0;

    public AlbumSearchEndAdapterItem(@NonNull final Fragment fragment, @NonNull final AdapterDataHolder<Album> dataHolder, BasicClickEventController<Album> reactions) {
        super(fragment, dataHolder, reactions);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Album> onCreateViewHolder(final ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_IMAGE_ITEM:
                return ItemSearchAlbumLayout.newInstance(mFragment, parent);
        }

        // Any view type other than TYPE_IMAGE_ITEM throws, so untagged rows fail at view creation.
        throw new RuntimeException("wrong viewType. " + viewType);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }
}
