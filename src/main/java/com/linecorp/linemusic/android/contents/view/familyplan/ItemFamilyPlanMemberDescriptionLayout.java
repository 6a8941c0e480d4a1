/*
 * Shows one line of description text in the family plan member list. The text is taken from the
 * bound model's tag when that tag is a String. The row reports no clickable views and resets
 * nothing on recycle.
 */
package com.linecorp.linemusic.android.contents.view.familyplan;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.BaseModel;

public class ItemFamilyPlanMemberDescriptionLayout extends RecyclerViewEx.ViewHolderEx {

    private TextView mDescription;

    public static ItemFamilyPlanMemberDescriptionLayout newInstance(Fragment fragment, ViewGroup parent) {
        final View itemView = LayoutInflater.from(fragment.getContext())
                .inflate(R.layout.v3_item_family_plan_member_description_layout, parent, false);

        return new ItemFamilyPlanMemberDescriptionLayout(itemView);
    }

    public ItemFamilyPlanMemberDescriptionLayout(View itemView) {
        super(itemView, null);

        mDescription = (TextView)itemView.findViewById(R.id.family_plan_desc);
    }

    @Override
    public void onBindView(@Nullable BaseModel model, int adapterPosition, int changeToken) {
        // model is dereferenced without a check. A tag that is not a String leaves the previous
        // text in place.
        final Object tag = model.tag;
        if(tag instanceof String) {
            mDescription.setText((String)tag);
        }
    }

    @Override
    @Nullable
    public View[] getClickableViews() {
        // An empty array means this row reports no clicks.
        return new View[0];
    }

    @Override
    public void onViewRecycled() {

    }
}
