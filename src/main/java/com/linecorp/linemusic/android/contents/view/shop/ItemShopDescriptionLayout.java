/*
 * Inflates a fixed shop footer row with three link views and returns them as its clickable views.
 * Binding and recycling do nothing, so all of the row's content comes from the layout itself.
 */
package com.linecorp.linemusic.android.contents.view.shop;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.BaseModel;

public class ItemShopDescriptionLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    private TextView mTermsOfUseLink, mPrivacyPolicyLink, mFaqLink;

    /**
     * Inflates with attachToRoot set to false because the RecyclerView attaches the row to its
     * parent itself.
     */
    public static <T extends BaseModel> ItemShopDescriptionLayout<T> newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_shop_description_layout, parent, false);

        return new ItemShopDescriptionLayout<>(itemView);
    }
    
    ItemShopDescriptionLayout(View itemView) {
        super(itemView, null);
        mTermsOfUseLink = (TextView) itemView.findViewById(R.id.terms_of_use_link);
        mPrivacyPolicyLink = (TextView) itemView.findViewById(R.id.privacy_policy_link);
        mFaqLink = (TextView) itemView.findViewById(R.id.faq);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The links come back in a fixed order: terms of use, privacy policy, then FAQ. A caller
        // that matches clicks by index depends on this order.
        View[] clickableViews = { mTermsOfUseLink, mPrivacyPolicyLink, mFaqLink };
        return clickableViews;
    }

    @Override
    public void onBindView(@Nullable T data, int position, int relativePosition) {
        
    }

    @Override
    public void onViewRecycled() {

    }
}
