/*
 * Supplies playlist edit rows to a RecyclerView adapter. It declares one view type and builds each
 * holder with ItemPlaylistEditLayout.newInstance; the data holder and click controller given to
 * the constructor are passed on to AbstractAdapterItem.
 */
package com.linecorp.linemusic.android.contents.playlist;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.playlist.ItemPlaylistEditLayout;
import com.linecorp.linemusic.android.model.BaseModel;

public class PlaylistEndEditAdapterItem extends AbstractAdapterItem<BaseModel> {

    public PlaylistEndEditAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<BaseModel> modelList, BasicClickEventController<BaseModel> clickEvent) {
        super(fragment, modelList, clickEvent);
    }

    @Override
    public int getItemViewTypeCount() {
        // Only one view type, so every row this item creates uses the same edit layout.
        return 0x1;
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<BaseModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        return ItemPlaylistEditLayout.newInstance(mFragment, parent);
    }
}
