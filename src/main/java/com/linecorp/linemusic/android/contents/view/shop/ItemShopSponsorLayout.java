/*
 * Binds a sponsor product into the shared shop product row layout. It fills a title, a
 * description, an availability line taken from the product's end date, and a purchase button whose
 * label is always the sponsor coupon string. Only the purchase button is reported as clickable. A
 * null item returns early after calling onViewRecycled, which does nothing, so the views keep
 * whatever the previous binding left.
 */
package com.linecorp.linemusic.android.contents.view.shop;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.model.ticket.SponsorProduct;

public class ItemShopSponsorLayout extends RecyclerViewEx.ViewHolderEx<SponsorProduct> {
    private final TextView mTitleText;
    private final TextView mDescriptionText;
    private final TextView mAvailableText;
    private final TextView mPurchaseButton;

    public static ItemShopSponsorLayout newInstance(final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // This is the generic product row layout; its sub description slot holds the availability
        // text here.
        final View view = inflater.inflate(R.layout.v3_item_shop_product_layout, parent, false);

        return new ItemShopSponsorLayout(view);
    }

    public ItemShopSponsorLayout(View view) {
        super(view, null);

        mTitleText = (TextView)view.findViewById(R.id.title_text);
        mDescriptionText = (TextView)view.findViewById(R.id.description_text);
        mAvailableText = (TextView)view.findViewById(R.id.sub_description_text);
        mPurchaseButton = (TextView)view.findViewById(R.id.purchase_button);
    }

    @Override
    public void onBindView(@Nullable final SponsorProduct item, final int position, final int groupPosition) {
        if (item == null) {
            onViewRecycled();
            return;
        }

        mTitleText.setText(item.title);
        mDescriptionText.setText(item.description);
        mAvailableText.setText(item.getEndDate());
        // The label does not depend on the item.
        mPurchaseButton.setText(R.string.button_sponsor_coupon);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[]{ mPurchaseButton };
    }

    @Override
    public void onViewRecycled() {
    }
}
