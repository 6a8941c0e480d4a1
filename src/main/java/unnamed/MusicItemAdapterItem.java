/*
 * Builds the row view holders for the local-music list from the view types the local-music tab
 * policies assign. Constructor arguments pass straight to AbstractAdapterItem, whose mFragment and
 * mContext fields the layout factories use.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemAlbumThumbnailVerticalLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemTrackThumbnailLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchArtistLayout;
import com.linecorp.linemusic.android.model.BaseModel;

/**
 * 로컬음악 리스트의 AdapterItem.
 * viewType 0: 트랙, 1: 구분자, 2: 아티스트, 3: 앨범
 */
public class MusicItemAdapterItem extends AbstractAdapterItem<BaseModel> {

    public MusicItemAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<BaseModel> adapterDataHolder, BasicClickEventController<BaseModel> basicClickEventController) {
        super(fragment, adapterDataHolder, basicClickEventController);
    }

    @Override
    public int getItemViewTypeCount() {
        // Must cover every case in onCreateViewHolder: 4 matches view types 0 through 3.
        return 4;
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only the separator factory takes the context rather than the fragment; a view type
        // outside 0 to 3 gets null instead of a holder.
        switch (viewType) {
            case 0:
                return ItemTrackThumbnailLayout.newInstance(mFragment, parent, true);
            case 1:
                return ItemSeparatorLayout.newInstance(mContext, parent, ItemSeparatorLayout.Type.DEFAULT);
            case 2:
                return ItemSearchArtistLayout.newInstance(mFragment, parent, ItemSearchArtistLayout.Type.NORMAL_SONG_COUNT_WITH_ARROW);
            case 3:
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.ARTIST_SONG_OFFLINE);
            default:
                return null;
        }
    }
}
