/*
 * Binds a Product into a shop row with a title, a description, a price and a purchase button, in
 * one of two modes that Type fixes at construction. PRODUCT shows the price, decorated with the
 * list price when there is one, and a buy label. SHARE hides the price line, changes the button's
 * background and green text, and uses a share label. The constructor applies the SHARE styling
 * once, and every bind reads the same Type again, so a holder only ever shows one mode.
 */
package com.linecorp.linemusic.android.contents.view.shop;

import android.support.annotation.Nullable;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.TextDecoratorHelper;
import com.linecorp.linemusic.android.model.ticket.Price;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.util.MessageUtils;

public class ItemShopProductLayout extends RecyclerViewEx.ViewHolderEx<Product> {

    private final TextView mTitleText, mDescriptionText, mPriceText;
    private final TextViewEx mPurchaseButton;

    /**
     * Fixed for the holder's lifetime. Nothing reverts the SHARE styling, so holders of different
     * Types cannot be swapped for each other.
     */
    private final Type mType;

    public static ItemShopProductLayout newInstance(ViewGroup parent, Type type) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_shop_product_layout, parent, false);

        return new ItemShopProductLayout(itemView, type);
    }
    
    public ItemShopProductLayout(View itemView, Type type) {
        super(itemView, null);
        mTitleText = (TextView) itemView.findViewById(R.id.title_text);
        mDescriptionText = (TextView) itemView.findViewById(R.id.description_text);
        mPriceText = (TextView) itemView.findViewById(R.id.sub_description_text);
        mPurchaseButton = (TextViewEx) itemView.findViewById(R.id.purchase_button);
        
        mType = type;

        // The styling is done once here rather than on each bind, because the holder's Type never
        // changes.
        if (mType == Type.SHARE) {
            mPriceText.setVisibility(View.GONE);
            mPurchaseButton.setBackgroundResource(R.drawable.shop_btn_line);
            mPurchaseButton.setTextColor(ResourceHelper.getColor(R.color.default_green));
        }
    }

    @Override
    public void onBindView(@Nullable Product data, int position, int relativePosition) {
        mTitleText.setText(data.title);

        // Subscriptions join two fields with a middle-dot separator. For example, description
        // "Monthly" and mainDescription "Unlimited" give "Monthly ・ Unlimited". Other products
        // show only mainDescription.
        if (data.subscription) {
            String description = MessageUtils.format("{0} \u30fb {1}", data.description, data.mainDescription);
            mDescriptionText.setText(description);
        } else {
            mDescriptionText.setText(data.mainDescription);
        }

        if (mType == Type.SHARE) {
            mPurchaseButton.setText(R.string.shop_family_button_share);
        } else {
            Price price = data.price;
            String priceStr = price.getPriceStr();
            String listPriceStr = price.getListPriceStr();

            // A null list price means there is nothing to compare against, so the price is shown
            // plain. Otherwise TextDecoratorHelper combines both strings into one span with a
            // strike-through in v3_color49.
            if (listPriceStr == null) {
                mPriceText.setText(priceStr);
            } else {
                Spannable spannable = TextDecoratorHelper.applyStrikeThrough(
                        priceStr, listPriceStr, ResourceHelper.getColor(R.color.v3_color49), false);
                mPriceText.setText(spannable);
            }
            // isNewFreeTrial chooses between the trial label and the regular ticket purchase
            // label.
            mPurchaseButton.setText(data.isNewFreeTrial() ? R.string.button_buy_rft : R.string.button_buy_ticket);
        }

    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // Only the purchase button reports clicks. The rest of the row is not offered as a click
        // target.
        View[] clickableViews = { mPurchaseButton };
        return clickableViews;
    }

    @Override
    public void onViewRecycled() {

    }

    public enum Type { PRODUCT, SHARE }
}
