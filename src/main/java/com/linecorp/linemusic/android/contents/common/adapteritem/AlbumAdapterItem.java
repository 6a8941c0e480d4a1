/*
 * Creates album row view holders for a recycler adapter from an integer view type. Types 0–6
 * select the vertical thumbnail layout with a variant Type, 7 the horizontal thumbnail layout, and
 * 8–12 the two-column cover-art layout with a variant Type. Type 13 is a separator. The constants
 * run contiguously from 0 to 13, which getItemViewTypeCount relies on. Any other value is passed
 * to JavaUtils.throwException.
 */
package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemAlbumCoverArtLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemAlbumThumbnailHorizontalLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemAlbumThumbnailVerticalLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.model.album.Album;
import com.linecorp.linemusic.android.util.JavaUtils;

public class AlbumAdapterItem extends AbstractAdapterItem<Album> {
    /**
     * Keep these constants contiguous from zero with VIEW_TYPE_SEPARATOR as the largest.
     * getItemViewTypeCount returns VIEW_TYPE_SEPARATOR + 1, here 14, which only counts every type
     * under those conditions.
     */
    public static final int VIEW_TYPE_V_THUMBNAIL = 0;
    public static final int VIEW_TYPE_V_THUMBNAIL_DESCRIPTION = 1;
    public static final int VIEW_TYPE_V_THUMBNAIL_DESCRIPTION_DRAGGABLE = 2;
    public static final int VIEW_TYPE_V_THUMBNAIL_NAME = 3;
    public static final int VIEW_TYPE_V_THUMBNAIL_SONG = 4;
    public static final int VIEW_TYPE_V_THUMBNAIL_ARTIST_SONG = 5;
    public static final int VIEW_TYPE_V_THUMBNAIL_ARTIST_SONG_OFFLINE = 6;
    public static final int VIEW_TYPE_H_THUMBNAIL = 7;
    public static final int VIEW_TYPE_2COLUMN_COVER_ART = 8;
    public static final int VIEW_TYPE_2COLUMN_COVER_ART_OFFLINE = 9;
    public static final int VIEW_TYPE_2COLUMN_COVER_ART_RANK = 10;
    public static final int VIEW_TYPE_2COLUMN_COVER_ART_PURCHASE_HISTORY = 11;
    public static final int VIEW_TYPE_2COLUMN_COVER_ART_MISSION_STAMP = 12;
    /**
     * A new type added after this one must also become the value used in getItemViewTypeCount.
     */
    public static final int VIEW_TYPE_SEPARATOR = 13;

    @Override
    public @NonNull RecyclerViewEx.ViewHolderEx<Album> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case VIEW_TYPE_V_THUMBNAIL: {
                // All seven vertical types share one factory and differ only in the Type variant
                // passed to it.
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.NORMAL);
            }

            case VIEW_TYPE_V_THUMBNAIL_DESCRIPTION: {
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.DESCRIPTION);
            }

            case VIEW_TYPE_V_THUMBNAIL_DESCRIPTION_DRAGGABLE: {
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.DESCRIPTION_DRAGGABLE);
            }

            case VIEW_TYPE_V_THUMBNAIL_NAME: {
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.NAME);
            }

            case VIEW_TYPE_V_THUMBNAIL_SONG: {
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.SONG);
            }

            case VIEW_TYPE_V_THUMBNAIL_ARTIST_SONG: {
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.ARTIST_SONG);
            }

            case VIEW_TYPE_V_THUMBNAIL_ARTIST_SONG_OFFLINE: {
                return ItemAlbumThumbnailVerticalLayout.newInstance(mFragment, parent, ItemAlbumThumbnailVerticalLayout.Type.ARTIST_SONG_OFFLINE);
            }

            case VIEW_TYPE_H_THUMBNAIL: {
                // The horizontal layout takes no variant, so this is its only view type.
                return ItemAlbumThumbnailHorizontalLayout.newInstance(mFragment, parent);
            }

            case VIEW_TYPE_2COLUMN_COVER_ART: {
                // Types 8 to 12 share the cover-art factory. The offline, rank, purchase-history
                // and mission-stamp types only change the variant.
                return ItemAlbumCoverArtLayout.newInstance(mFragment, parent, ItemAlbumCoverArtLayout.Type.NORMAL);
            }

            case VIEW_TYPE_2COLUMN_COVER_ART_OFFLINE: {
                return ItemAlbumCoverArtLayout.newInstance(mFragment, parent, ItemAlbumCoverArtLayout.Type.NORMAL_OFFLINE);
            }

            case VIEW_TYPE_2COLUMN_COVER_ART_RANK: {
                return ItemAlbumCoverArtLayout.newInstance(mFragment, parent, ItemAlbumCoverArtLayout.Type.RANK);
            }

            case VIEW_TYPE_2COLUMN_COVER_ART_PURCHASE_HISTORY: {
                return ItemAlbumCoverArtLayout.newInstance(mFragment, parent, ItemAlbumCoverArtLayout.Type.PURCHASE_HISTORY);
            }

            case VIEW_TYPE_2COLUMN_COVER_ART_MISSION_STAMP: {
                return ItemAlbumCoverArtLayout.newInstance(mFragment, parent, ItemAlbumCoverArtLayout.Type.MISSION_STAMP);
            }

            case VIEW_TYPE_SEPARATOR: {
                // Unlike the album rows, the separator is built from mContext rather than
                // mFragment.
                return ItemSeparatorLayout.newInstance(mContext, parent, ItemSeparatorLayout.Type.DEFAULT);
            }

        }

        // The null return after this call is reached only if throwException returns without
        // throwing.
        JavaUtils.throwException("Unsupported type:", viewType);
        return null;
    }

    @Override
    public int getItemViewTypeCount() {
        // 13 + 1 = 14 view types, covering values 0 through 13.
        return VIEW_TYPE_SEPARATOR + 1;
    }

    public AlbumAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<Album> adapterDataHolder, BasicClickEventController<Album> clickController) {
        super(fragment, adapterDataHolder, clickController);
    }
}
