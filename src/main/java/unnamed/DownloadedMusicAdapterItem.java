/*
 * Creates the row view holders for the downloaded music list, choosing a layout factory by
 * viewType. The fragment and context passed to the factories come from AbstractAdapterItem. Types
 * 4 and 5 get identical playlist holders, so they differ only in the type number the rows carry.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemAlbumThumbnailVerticalLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistGeneralLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemTrackThumbnailLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchArtistLayout;
import com.linecorp.linemusic.android.model.BaseModel;

/**
 * AdapterItem of the downloaded music tab. viewType as DownloadedItemHandler tags the rows:
 * 0 track, 1 separator, 2 artist, 3 album, 4 playlist, 5 playlist found by a search keyword.
 */
public class DownloadedMusicAdapterItem extends AbstractAdapterItem<BaseModel> {

    public DownloadedMusicAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<BaseModel> adapterDataHolder, BasicClickEventController<BaseModel> basicClickEventController) {
        super(fragment, adapterDataHolder, basicClickEventController);
    }

    @Override
    public int getItemViewTypeCount() {
        // Must match the cases 0 through 5 below; a new viewType needs both this count and a new
        // case.
        return 6;
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return ItemTrackThumbnailLayout.newInstance(mFragment, parent, true);
            case 1:
                return ItemSeparatorLayout.newInstance(mContext, parent, ItemSeparatorLayout.Type.DEFAULT);
            case 2:
                return ItemSearchArtistLayout.newInstance(mFragment, parent, ItemSearchArtistLayout.Type.NORMAL_SONG_COUNT_WITH_ARROW);
            case 3:
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.ARTIST_SONG_OFFLINE);
            case 4:
            // Falls through to share the playlist layout with case 4.
            case 5:
                return ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE, true, true);
            default:
                // Any viewType outside 0 to 5 falls here and gets null.
                return null;
        }
    }
}
