/*
 * Plugs synced-lyric rows into the shared adapter framework. The holder and click controller go
 * unchanged to AbstractAdapterItem, and every row's view holder is built by ItemSyncLyricLayout on
 * the owning fragment. Only the static factory can create instances, because the constructor is
 * private.
 */
package com.linecorp.linemusic.android.contents.player;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.synclyric.ItemSyncLyricLayout;
import com.linecorp.linemusic.android.model.synclyric.SyncLyric;

public class PlayerSyncLyricAdapterItem extends AbstractAdapterItem<SyncLyric> {

    public static PlayerSyncLyricAdapterItem newInstance(@NonNull Fragment fragment, @NonNull AdapterDataHolder<SyncLyric> dataHolder, BasicClickEventController<SyncLyric> onClickEventController) {
        return new PlayerSyncLyricAdapterItem(fragment, dataHolder, onClickEventController);
    }

    private PlayerSyncLyricAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<SyncLyric> dataHolder, BasicClickEventController<SyncLyric> onClickEventController) {
        super(fragment, dataHolder, onClickEventController);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<SyncLyric> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return ItemSyncLyricLayout.newInstance(mFragment, viewGroup);
    }

    /**
     * Every lyric row uses the same layout, so a single view type is reported.
     */
    @Override
    public int getItemViewTypeCount() {
        return 1;
    }
}
