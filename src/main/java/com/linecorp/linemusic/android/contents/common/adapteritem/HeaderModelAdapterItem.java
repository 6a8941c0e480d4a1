/*
 * Creates playlist workshop header rows for a recycler adapter whose item type extends Null. The
 * decorator and info bar types each map to their own header variant. The empty-view type, and any
 * value not matched, falls to the EMPTY_PAGE variant. The adapter reports three view types, one
 * more than VIEW_TYPE_EMPTY_VIEW.
 */
package com.linecorp.linemusic.android.contents.common.adapteritem;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemPlaylistWorkshopHeaderLayout;
import com.linecorp.linemusic.android.model.Null;

public class HeaderModelAdapterItem<E extends Null> extends AbstractAdapterItem<E> {
    //타이틀 바
    public static final int VIEW_TYPE_DECORATOR = 0;
    /**
     * Keep VIEW_TYPE_EMPTY_VIEW as the largest value, because getItemViewTypeCount is derived from
     * it.
     */
    public static final int VIEW_TYPE_INFO_BAR = 1;
    public static final int VIEW_TYPE_EMPTY_VIEW = 2;

    @Override
    public @NonNull RecyclerViewEx.ViewHolderEx<E> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType) {
            case VIEW_TYPE_DECORATOR: {
                return ItemPlaylistWorkshopHeaderLayout.newInstance(mFragment, parent, ItemPlaylistWorkshopHeaderLayout.HeaderType.DECORATOR);
            }

            case VIEW_TYPE_INFO_BAR: {
                return ItemPlaylistWorkshopHeaderLayout.newInstance(mFragment, parent, ItemPlaylistWorkshopHeaderLayout.HeaderType.INFO_BAR);
            }

            // Handles VIEW_TYPE_EMPTY_VIEW and any unexpected value, so an unknown type yields an
            // empty-page header instead of an error.
            default: {
                return ItemPlaylistWorkshopHeaderLayout.newInstance(mFragment, parent, ItemPlaylistWorkshopHeaderLayout.HeaderType.EMPTY_PAGE);
            }
        }
    }

    @Override
    public int getItemViewTypeCount() {
        // 2 + 1 = 3 view types, covering values 0 through 2.
        return VIEW_TYPE_EMPTY_VIEW + 1;
    }

    public HeaderModelAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<E> adapterDataHolder, BasicClickEventController<E> clickController) {
        super(fragment, adapterDataHolder, clickController);
    }
}
