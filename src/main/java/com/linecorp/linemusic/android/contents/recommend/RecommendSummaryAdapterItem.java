/*
 * Creates row view holders for a recommendation summary list whose items are Playlist models. The
 * list asks for a holder by view type, and one switch maps each of five types to a layout class:
 * user info with or without genre, casual playlist, separator and banner. getItemViewTypeCount
 * reports 5 to match the handled types 0 to 4. Any other type goes to JavaUtils.throwException.
 */
package com.linecorp.linemusic.android.contents.recommend;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistCasualLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.recommend.ItemRecommendBannerLayout;
import com.linecorp.linemusic.android.contents.view.recommend.ItemRecommendUserInfoLayout;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.JavaUtils;

public class RecommendSummaryAdapterItem extends AbstractAdapterItem<Playlist> {
    /**
     * View type ids 0 to 4 are contiguous. A new type needs a case in onCreateViewHolder and a
     * larger count in getItemViewTypeCount.
     */
    public static final int VIEWTYPE_USERINFO = 0;
    public static final int VIEWTYPE_USERINFO_WITH_GENRE = 1;
    public static final int VIEWTYPE_PLAYLIST = 2;
    public static final int VIEWTYPE_SEPARATE = 3;
    public static final int VIEWTYPE_BANNER = 4;

    public RecommendSummaryAdapterItem(@NonNull Fragment fragment, @NonNull AbstractAdapterItem.AdapterDataHolder<Playlist> dataHolder, BasicClickEventController<Playlist> clickEventController) {
        super(fragment, dataHolder, clickEventController);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The two user info types differ only in the final boolean passed to newInstance. The
        // separator layout takes the fragment's Context rather than the fragment itself.
        switch(viewType) {
            case VIEWTYPE_USERINFO:
                return ItemRecommendUserInfoLayout.newInstance(mFragment, parent, false);
            case VIEWTYPE_USERINFO_WITH_GENRE:
                return ItemRecommendUserInfoLayout.newInstance(mFragment, parent, true);
            case VIEWTYPE_PLAYLIST:
                return ItemPlaylistCasualLayout.newInstance(mFragment, parent, ItemPlaylistCasualLayout.Type.WITH_UPDATED_TIME, false);
            case VIEWTYPE_SEPARATE:
                return ItemSeparatorLayout.newInstance(mFragment.getContext(), parent, ItemSeparatorLayout.Type.RECOMMEND_SUMMARY);
            case VIEWTYPE_BANNER:
                return ItemRecommendBannerLayout.newInstance(mFragment, parent);
            default:
                // The unknown type is passed along for reporting. The null after the switch is
                // reached only if this call returns normally.
                JavaUtils.throwException("unknown type", viewType);
                break;
        }
        return null;
    }

    @Override
    public int getItemViewTypeCount() {
        // This must equal the number of VIEWTYPE constants handled above.
        return 5;
    }
}
