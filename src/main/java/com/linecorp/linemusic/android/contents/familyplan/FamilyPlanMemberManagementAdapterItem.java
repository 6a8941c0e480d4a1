/*
 * Builds the recycler rows for the family plan member screen. Each FamilyPlanMember in the display
 * list carries a viewType, and onCreateViewHolder maps that value to either a member row layout or
 * a description row layout. The data holder and click controller are handed straight to the base
 * adapter item.
 */
package com.linecorp.linemusic.android.contents.familyplan;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.familyplan.ItemFamilyPlanMemberDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.familyplan.ItemFamilyPlanMemberLayout;
import com.linecorp.linemusic.android.model.familyplan.FamilyPlanMember;
import com.linecorp.linemusic.android.util.JavaUtils;

public class FamilyPlanMemberManagementAdapterItem extends AbstractAdapterItem<FamilyPlanMember> {

    /**
     * Row type for a real member; the controller's display list tags every member with this value
     * through ModelHelper.setViewType.
     */
    public static final int VIEW_TYPE_MEMBER = 0;
    /**
     * Row type for the single trailing row that shows the joined description text, which is
     * carried in the item's tag.
     */
    public static final int VIEW_TYPE_DESCRIPTION = 1;

    public FamilyPlanMemberManagementAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<FamilyPlanMember> adapterDataHolder, BasicClickEventController<FamilyPlanMember> clickEventController) {
        super(fragment, adapterDataHolder, clickEventController);
    }

    @Override
    public int getItemViewTypeCount() {
        return 1;
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<FamilyPlanMember> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from the FamilyPlanMember objects built in the controller's display list,
        // so only these two values are expected here.
        switch(viewType) {
            case VIEW_TYPE_MEMBER:
                return ItemFamilyPlanMemberLayout.newInstance(mFragment, parent);
            case VIEW_TYPE_DESCRIPTION:
                return ItemFamilyPlanMemberDescriptionLayout.newInstance(mFragment, parent);
        }

        // Any other view type is reported through JavaUtils.throwException; the null return is
        // reached only if that call returns.
        JavaUtils.throwException("Unsupported type:", viewType);
        return null;
    }
}
