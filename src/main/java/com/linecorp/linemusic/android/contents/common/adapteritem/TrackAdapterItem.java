/*
 * Builds the view holder for a track row from fifteen view type codes, 0 to 14, each mapped to a
 * number, rank, thumbnail, album disc or separator layout. Most codes differ only in the boolean
 * or ItemTrackThumbnailLayout.Type passed to the thumbnail factory. The data holder and click
 * controller go to AbstractAdapterItem, which supplies mFragment and mContext.
 * getItemViewTypeCount returns 15, so the constants, the count and the switch must change
 * together, and an unknown code throws a RuntimeException.
 */
package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemAlbumDiscLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemTrackNumberLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemTrackRankLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemTrackThumbnailLayout;
import com.linecorp.linemusic.android.model.track.Track;

/**
 * 앨범의 넘버, Chart곡의 랭킹, 일반 곡들정보를 나타내 주는 어뎁터.<br>
 * 음원 정보의 타입에 따라 {@link ItemTrackNumberLayout} 또는 {@link ItemTrackRankLayout} 또는 {@link ItemTrackThumbnailLayout} 또는 {@link ItemAlbumDiscLayout} 또는 {@link ItemSeparatorLayout}의 각각 다른 아이템을 표시해 준다.<br>
 *
 * @param <E> {@link Track}설정 타입.
 */
public class TrackAdapterItem<E extends Track> extends AbstractAdapterItem<E> {
    /**
     * Codes are contiguous from 0 to 14, but the switch does not follow declaration order; code 14
     * sits after the separator yet is handled second.
     */
    public static final int VIEWTYPE_NUMBERED                       = 0;
    public static final int VIEWTYPE_RANKING                        = 1;
    /**
     * Same rank factory and argument 1 as VIEWTYPE_RANKING, with an extra false argument.
     */
    public static final int VIEWTYPE_RANKING_WITHOUT_MENU           = 2;
    public static final int VIEWTYPE_THUMBNAIL                      = 3;
    /**
     * The NON_DRAGGABLE thumbnail codes pass false as the boolean that the other thumbnail codes
     * set to true.
     */
    public static final int VIEWTYPE_THUMBNAIL_NON_DRAGGABLE        = 4;
    public static final int VIEWTYPE_THUMBNAIL_WITHOUT_MENU         = 5;
    public static final int VIEWTYPE_THUMBNAIL_OFFLINE              = 6;
    public static final int VIEWTYPE_THUMBNAIL_OFFLINE_NON_DRAGGABLE= 7;
    /**
     * Maps to ItemTrackThumbnailLayout.Type.NORMAL_DOMINANT_BG_COLOR rather than to a Type named
     * for editing.
     */
    public static final int VIEWTYPE_THUMBNAIL_WORKSHOP_EDIT        = 8;
    public static final int VIEWTYPE_THUMBNAIL_LOCAL                = 9;
    public static final int VIEWTYPE_THUMBNAIL_EVENT                = 10;
    public static final int VIEWTYPE_DISC                           = 11;
    public static final int VIEWTYPE_THUMBNAIL_DOWNLOAD_BTN         = 12;
    public static final int VIEWTYPE_SEPARATOR                      = 13;
    /**
     * Same factory as VIEWTYPE_NUMBERED, with false instead of true.
     */
    public static final int VIEWTYPE_NUMBERED_WITHOUT_PURCHASE      = 14;
    /**
     * TrackAdapterItem constructor
     *
     * @param fragment              Fragment 정보.
     * @param adapterDataHolder     데이터 Holder.
     * @param basicClickEventController BasicClickEventController 정보.
     */
    public TrackAdapterItem(final Fragment fragment, final AdapterDataHolder<E> adapterDataHolder, final BasicClickEventController<E> basicClickEventController) {
        super(fragment, adapterDataHolder, basicClickEventController);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewTypeCount() {
        // Equals the highest code, 14, plus one.
        return 15;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<E> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Raw type, returned under the E-typed signature. It is never null on return, because the
        // default branch throws.
        RecyclerViewEx.ViewHolderEx viewHolderEx = null;
        switch (viewType) {
            case VIEWTYPE_NUMBERED:
                viewHolderEx = ItemTrackNumberLayout.newInstance(mFragment, parent, true);
                break;
            case VIEWTYPE_NUMBERED_WITHOUT_PURCHASE:
                viewHolderEx = ItemTrackNumberLayout.newInstance(mFragment, parent, false);
                break;
            case VIEWTYPE_RANKING:
                // Both ranking codes pass 1 to ItemTrackRankLayout; only the menu code adds the
                // extra boolean.
                viewHolderEx = ItemTrackRankLayout.newInstance(mFragment, parent, 1);
                break;
            case VIEWTYPE_RANKING_WITHOUT_MENU:
                viewHolderEx = ItemTrackRankLayout.newInstance(mFragment, parent, 1, false);
                break;
            case VIEWTYPE_THUMBNAIL:
                // Plain and non-draggable thumbnails use the three-argument overload and differ
                // only in the boolean.
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, true);
                break;
            case VIEWTYPE_THUMBNAIL_NON_DRAGGABLE:
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, false);
                break;
            case VIEWTYPE_THUMBNAIL_WITHOUT_MENU:
                // The four-argument overload adds a Type; every code from here except 7 passes
                // true as the boolean.
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, true, ItemTrackThumbnailLayout.Type.WITHOUT_MENU);
                break;
            case VIEWTYPE_THUMBNAIL_OFFLINE:
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, true, ItemTrackThumbnailLayout.Type.NORMAL_OFFLINE);
                break;
            case VIEWTYPE_THUMBNAIL_OFFLINE_NON_DRAGGABLE:
                // Offline non-draggable: the same Type as code 6, with false in place of true.
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, false, ItemTrackThumbnailLayout.Type.NORMAL_OFFLINE);
                break;
            case VIEWTYPE_THUMBNAIL_WORKSHOP_EDIT:
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, true, ItemTrackThumbnailLayout.Type.NORMAL_DOMINANT_BG_COLOR);
                break;
            case VIEWTYPE_THUMBNAIL_LOCAL:
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, true, ItemTrackThumbnailLayout.Type.LOCAL);
                break;
            case VIEWTYPE_THUMBNAIL_EVENT:
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, true, ItemTrackThumbnailLayout.Type.EVENT);
                break;
            case VIEWTYPE_DISC:
                // Disc and separator rows are built from mContext, not mFragment.
                viewHolderEx = ItemAlbumDiscLayout.newInstance(mContext, parent);
                break;
            case VIEWTYPE_THUMBNAIL_DOWNLOAD_BTN:
                viewHolderEx = ItemTrackThumbnailLayout.newInstance(mFragment, parent, true, ItemTrackThumbnailLayout.Type.DOWNLOAD_BTN);
                break;
            case VIEWTYPE_SEPARATOR:
                viewHolderEx = ItemSeparatorLayout.newInstance(mContext, parent, ItemSeparatorLayout.Type.DEFAULT);
                break;
            default:
                // Unknown codes throw directly here, so no null view holder can be returned.
                throw new RuntimeException("wrong viewType. " + viewType);
        }

        return viewHolderEx;
    }
}
