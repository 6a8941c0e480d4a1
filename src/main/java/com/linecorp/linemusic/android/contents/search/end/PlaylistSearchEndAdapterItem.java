/*
 * Builds row views for the playlist search result list. It accepts one view type only and creates
 * a playlist layout without a description but with the owner score. The data holder, fragment and
 * click controller are passed straight to AbstractAdapterItem.
 */
package com.linecorp.linemusic.android.contents.search.end;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistGeneralLayout;
import com.linecorp.linemusic.android.model.playlist.Playlist;

public class PlaylistSearchEndAdapterItem extends AbstractAdapterItem<Playlist>
{
    /**
     * The only value onCreateViewHolder accepts. PlaylistSearchEndModelViewController's data
     * holder sets this same 0 on every playlist.
     */
    protected static final int TYPE_IMAGE_ITEM = 0;

    public PlaylistSearchEndAdapterItem(@NonNull Fragment fragment, @NonNull AbstractAdapterItem.AdapterDataHolder<Playlist> dataHolder, BasicClickEventController<Playlist> clickEventController)
    {
        super(fragment, dataHolder, clickEventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
            case TYPE_IMAGE_ITEM:
            {
                // Each row uses the general playlist layout variant that has no description and
                // shows the owner score.
                return ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_OWNER_SCORE);
            }

            default:
            {
                // Any view type other than 0 is a programming error and fails at once.
                throw new RuntimeException("wrong viewType. " + viewType);
            }
        }
    }

    @Override
    public int getItemViewTypeCount()
    {
        // Matches the single case handled in onCreateViewHolder.
        return 1;
    }
}
