/*
 * Builds the view holder for a playlist row from one of fifteen view type codes, 0 to 14, each
 * mapped to ItemSeparatorLayout, ItemPlaylistCasualLayout, ItemPlaylistGeneralLayout or
 * ItemCreateItemPlaylistLayout with a fixed Type and flags. The data holder and click controller
 * go to AbstractAdapterItem, which also supplies mFragment and mContext to the factories.
 * getItemViewTypeCount returns 15, matching the highest code plus one, so the constants, the count
 * and the switch must change together. An unknown code is reported through
 * JavaUtils.throwException.
 */
package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistCasualLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistGeneralLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemSeparatorLayout;
import com.linecorp.linemusic.android.contents.view.mymusic.ItemCreateItemPlaylistLayout;
import com.linecorp.linemusic.android.model.playlist.Playlist;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * 플레이리스트 정보의 썸네일과 타이틀, 관련 메뉴 등을 표시하는 어뎁터.<br>
 * {@link ItemPlaylistCasualLayout} 또는 {@link ItemPlaylistGeneralLayout} 또는 {@link ItemCreateItemPlaylistLayout} 또는 {@link ItemSeparatorLayout}의 각각 다른 아이템을 표시해 준다.
 */
public class PlaylistAdapterItem extends AbstractAdapterItem<Playlist> {
    /**
     * Codes run contiguously from 0 to 14. A new code must be added to the switch below and must
     * raise getItemViewTypeCount.
     */
    public static final int VIEWTYPE_SEPARATOR                                            = 0;
    /**
     * The three casual codes differ only in the ItemPlaylistCasualLayout Type; each passes true as
     * the final argument.
     */
    public static final int VIEWTYPE_CASUAL_THUMBNAIL_WITH_UPDATED_TIME                   = 1;
    public static final int VIEWTYPE_CASUAL_THUMBNAIL_WITH_OWNER                          = 2;
    public static final int VIEWTYPE_CASUAL_THUMBNAIL_WITH_OWNER_PUBLISHED_TIME           = 3;

    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITH_OWNER                         = 4;
    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITH_SCORE                         = 5;
    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITH_TRACK_COUNT_OWNER             = 6;

    /**
     * These codes use the general layout Types whose names say the description is left out.
     */
    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_OWNER_SCORE                   = 7;
    /**
     * Codes 8 and 9 share the same Type. Code 8 passes true, true, and the NON_DRAGGABLE code 9
     * passes true, false.
     */
    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE     = 8;
    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE_NON_DRAGGABLE   = 9;
    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_SCORE         = 10;
    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_OWNER         = 11;
    /**
     * Uses the same Type as code 6 but calls the four-argument overload with false, false, while
     * code 6 uses the shorter overload.
     */
    public static final int VIEWTYPE_GENERAL_THUMBNAIL_WITH_TRACK_COUNT_OWNER_NON_DRAGGABLE   = 12;

    public static final int VIEWTYPE_GENERAL_THUMBNAIL_MY_HYBRID                          = 13;
    /**
     * The create-item row uses ItemCreateItemPlaylistLayout instead of a playlist layout.
     */
    public static final int VIEWTYPE_CREATE_ITEM                                          = 14;

    /**
     * PlaylistAdapterItem constructor
     *
     * @param fragment              Fragment 정보.
     * @param adapterDataHolder     데이터 Holder.
     * @param basicClickEventController BasicClickEventController 정보.
     */
    public PlaylistAdapterItem(@NonNull final Fragment fragment, @NonNull final AdapterDataHolder<Playlist> adapterDataHolder, @NonNull final BasicClickEventController<Playlist> basicClickEventController) {
        super(fragment, adapterDataHolder, basicClickEventController);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getItemViewTypeCount() {
        // Equals the number of codes, 0 through 14, so every code is below the count.
        return 15;
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<Playlist> onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // Raw type, cast to the Playlist-typed return on exit. It is left null only on the default
        // path.
        RecyclerViewEx.ViewHolderEx viewHolderEx = null;
        switch(viewType) {
            case VIEWTYPE_SEPARATOR:
                // The separator is built from mContext, while every other row type is built from
                // mFragment.
                viewHolderEx = ItemSeparatorLayout.newInstance(mContext, parent, ItemSeparatorLayout.Type.DEFAULT);
                break;
            case VIEWTYPE_CASUAL_THUMBNAIL_WITH_UPDATED_TIME:
                viewHolderEx = ItemPlaylistCasualLayout.newInstance(mFragment, parent, ItemPlaylistCasualLayout.Type.WITH_UPDATED_TIME, true);
                break;
            case VIEWTYPE_CASUAL_THUMBNAIL_WITH_OWNER:
                viewHolderEx = ItemPlaylistCasualLayout.newInstance(mFragment, parent, ItemPlaylistCasualLayout.Type.WITH_OWNER, true);
                break;
            case VIEWTYPE_CASUAL_THUMBNAIL_WITH_OWNER_PUBLISHED_TIME:
                viewHolderEx = ItemPlaylistCasualLayout.newInstance(mFragment, parent, ItemPlaylistCasualLayout.Type.WITH_OWNER_PUBLISHED_TIME, true);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITH_OWNER:
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITH_OWNER);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITH_SCORE:
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITH_SCORE);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITH_TRACK_COUNT_OWNER:
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITH_TRACK_COUNT_OWNER);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_OWNER_SCORE:
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_OWNER_SCORE);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE:
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE, true, true);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE_NON_DRAGGABLE:
                // The same as code 8 except for the final argument, false instead of true.
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_OWNER_TRACK_COUNT_OFFLINE, true, false);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_SCORE:
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_SCORE);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITHOUT_DESCRIPTION_WITH_OWNER:
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITHOUT_DESCRIPTION_WITH_OWNER);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_WITH_TRACK_COUNT_OWNER_NON_DRAGGABLE:
                // Reuses WITH_TRACK_COUNT_OWNER from code 6, with both flags false.
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.WITH_TRACK_COUNT_OWNER, false, false);
                break;
            case VIEWTYPE_GENERAL_THUMBNAIL_MY_HYBRID:
                viewHolderEx = ItemPlaylistGeneralLayout.newInstance(mFragment, parent, ItemPlaylistGeneralLayout.Type.MY_HYBRID);
                break;
            case VIEWTYPE_CREATE_ITEM:
                viewHolderEx = ItemCreateItemPlaylistLayout.newInstance(mFragment, parent);
                break;
            default :
                // Reports an unsupported code, passing the offending viewType value along with the
                // message.
                JavaUtils.throwException("Unsupported type: ", viewType);
                break;
        }

        return viewHolderEx;
    }
}
