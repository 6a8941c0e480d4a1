/*
 * Supplies the view holders for the mission stamp history list and picks one of two row layouts by
 * view type. The view type comes from each item in the data holder, so the types set on the data
 * must match the ones handled here. The controller sets one leading description row and gives
 * every stamp the item type.
 */
package com.linecorp.linemusic.android.contents.settings;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.item.ItemMissionStampHistoryDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.item.ItemMissionStampHistoryLayout;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;

public class MissionStampHistoryAdapterItem extends AbstractAdapterItem<MissionStamp> {
    public static final int VIEWTYPE_ITEM = 0;
    public static final int VIEWTYPE_DESCRIPTION = 1;

    public MissionStampHistoryAdapterItem(@NonNull Fragment fragment,
                                          @NonNull AdapterDataHolder<MissionStamp> dataHolder,
                                          BasicClickEventController<MissionStamp> clickEventController) {
        super(fragment, dataHolder, clickEventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<MissionStamp> onCreateViewHolder(ViewGroup container, int viewType) {
        // Type 0 gives a stamp row and type 1 the description row. Any other value throws, so a
        // model whose view type was never set to one of these fails as soon as its holder is
        // created.
        switch (viewType) {
            case VIEWTYPE_ITEM :
                return ItemMissionStampHistoryLayout.newInstance(mFragment, container);

            case VIEWTYPE_DESCRIPTION :
                return ItemMissionStampHistoryDescriptionLayout.newInstance(mFragment, container);

            default:
                throw new RuntimeException("wrong viewType: " + viewType);
        }
    }

    @Override
    public int getItemViewTypeCount() {
        // Must equal the number of view type constants above, since both 0 and 1 are created in
        // onCreateViewHolder.
        return 2;
    }
}
