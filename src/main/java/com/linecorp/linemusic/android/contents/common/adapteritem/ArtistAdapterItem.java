/*
 * Creates artist row view holders for a recycler adapter from an integer view type. Types 0–3 use
 * the search artist layout with variants that show or omit follower and song counts. Types 4–6 use
 * the horizontal thumbnail layout with a variant, 7 uses the two-column cover-art layout, and 8 is
 * a separator. The constants run contiguously from 0 to 8, which getItemViewTypeCount relies on.
 * Any other value is passed to JavaUtils.throwException.
 */
package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemArtistCoverArtLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemArtistThumbnailHorizontalLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.search.ItemSearchArtistLayout;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.util.JavaUtils;

public class ArtistAdapterItem extends AbstractAdapterItem<Artist> {
    /**
     * Keep these values contiguous from zero with VIEW_TYPE_SEPARATOR as the largest, since the
     * type count is derived from it (8 + 1 = 9).
     */
    public static final int VIEW_TYPE_V_THUMBNAIL = 0;
    public static final int VIEW_TYPE_V_THUMBNAIL_WITHOUT_FOLLOWER_COUNT = 1;
    public static final int VIEW_TYPE_V_THUMBNAIL_WITH_SONG_COUNT = 2;
    public static final int VIEW_TYPE_V_THUMBNAIL_WITH_SONG_COUNT_AND_ARROW = 3;
    public static final int VIEW_TYPE_H_THUMBNAIL = 4;
    public static final int VIEW_TYPE_H_THUMBNAIL_DESCRIPTION = 5;
    public static final int VIEW_TYPE_H_THUMBNAIL_SONG_OFFLINE = 6;
    public static final int VIEW_TYPE_2COLUMN_COVER_ART = 7;
    public static final int VIEW_TYPE_SEPARATOR = 8;

    @Override
    public @NonNull RecyclerViewEx.ViewHolderEx<Artist> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case VIEW_TYPE_V_THUMBNAIL: {
                // The four V_THUMBNAIL types are built by ItemSearchArtistLayout, not by a
                // thumbnail layout class. For example, WITHOUT_FOLLOWER_COUNT maps to TITLE_ONLY.
                return ItemSearchArtistLayout.newInstance(mFragment, parent, ItemSearchArtistLayout.Type.NORMAL);
            }

            case VIEW_TYPE_V_THUMBNAIL_WITHOUT_FOLLOWER_COUNT: {
                return ItemSearchArtistLayout.newInstance(mFragment, parent, ItemSearchArtistLayout.Type.TITLE_ONLY);
            }

            case VIEW_TYPE_V_THUMBNAIL_WITH_SONG_COUNT: {
                return ItemSearchArtistLayout.newInstance(mFragment, parent, ItemSearchArtistLayout.Type.NORMAL_SONG_COUNT);
            }

            case VIEW_TYPE_V_THUMBNAIL_WITH_SONG_COUNT_AND_ARROW: {
                return ItemSearchArtistLayout.newInstance(mFragment, parent, ItemSearchArtistLayout.Type.NORMAL_SONG_COUNT_WITH_ARROW);
            }

            case VIEW_TYPE_H_THUMBNAIL: {
                // The plain horizontal type maps to the FOLLOW variant.
                return ItemArtistThumbnailHorizontalLayout.newInstance(mFragment, parent, ItemArtistThumbnailHorizontalLayout.Type.FOLLOW);
            }

            case VIEW_TYPE_H_THUMBNAIL_DESCRIPTION: {
                return ItemArtistThumbnailHorizontalLayout.newInstance(mFragment, parent, ItemArtistThumbnailHorizontalLayout.Type.DESCRIPTION);
            }

            case VIEW_TYPE_H_THUMBNAIL_SONG_OFFLINE: {
                return ItemArtistThumbnailHorizontalLayout.newInstance(mFragment, parent, ItemArtistThumbnailHorizontalLayout.Type.SONG_OFFLINE);
            }

            case VIEW_TYPE_2COLUMN_COVER_ART: {
                return ItemArtistCoverArtLayout.newInstance(mFragment, parent);
            }

            case VIEW_TYPE_SEPARATOR: {
                // The separator is built from mContext, unlike the artist rows, which use
                // mFragment.
                return ItemSeparatorLayout.newInstance(mContext, parent, ItemSeparatorLayout.Type.DEFAULT);
            }
        }

        // The null return below is reached only if throwException returns without throwing.
        JavaUtils.throwException("Unsupported type:", viewType);
        return null;
    }

    @Override
    public int getItemViewTypeCount() {
        // 8 + 1 = 9 view types, covering values 0 through 8.
        return VIEW_TYPE_SEPARATOR + 1;
    }

    public ArtistAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<Artist> adapterDataHolder, BasicClickEventController<Artist> clickController) {
        super(fragment, adapterDataHolder, clickController);
    }
}
