/*
 * A list row for a premium plan that shows only text: a title, a description and three buttons.
 * newInstance inflates the row layout, and the constructor keeps each child view for reuse across
 * binds. onBindView fills the row from a PlanInfo without loading any image, and getClickableViews
 * exposes the buttons.
 */
package com.linecorp.linemusic.android.contents.view.premium;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.premium.PlanInfo;

public class ItemPremiumPageTextLayout extends RecyclerViewEx.ViewHolderEx<PlanInfo> {

    private TextView mTitle;
    private TextView mSubTitle;
    private TextView mPurchaseButton;
    private TextView mStudentPurchasedButton;
    private TextView mShopOtherProductButton;

    public static ItemPremiumPageTextLayout newInstance(ViewGroup parent) {
        // attachToRoot is false so the RecyclerView can attach the inflated row itself.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.v3_item_premium_page_text_layout,
                                           parent, false);
        return new ItemPremiumPageTextLayout(view);
    }

    public ItemPremiumPageTextLayout(View itemView) {
        super(itemView, null);
        mTitle = (TextView) itemView.findViewById(R.id.premium_title_text);
        mSubTitle = (TextView) itemView.findViewById(R.id.premium_sub_title_text);
        mPurchaseButton = (TextView) itemView.findViewById(R.id.premium_purchase_btn);
        mStudentPurchasedButton = (TextView) itemView.findViewById(R.id.premium_student_purchase_btn);
        mShopOtherProductButton = (TextView) itemView.findViewById(R.id.premium_shop_other_product);
    }

    @Override
    public void onBindView(@Nullable final PlanInfo linkName, int pos, int viewType) {
        boolean studentConfirm = linkName.studentConfirm;
        // When studentConfirm is true, the purchase button is hidden with GONE so it takes no
        // space; otherwise it is visible.
        mPurchaseButton.setVisibility(studentConfirm ? View.GONE : View.VISIBLE);
        mTitle.setText(linkName.title);
        mSubTitle.setText(linkName.description);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Lists the same three buttons as the image row, so clicks are set up the same way for
        // both row kinds.
        return new View[]{mPurchaseButton, mStudentPurchasedButton, mShopOtherProductButton};
    }

    @Override
    public void onViewRecycled() {

    }
}
