/*
 * Binds either a SponsorProduct or a plain Product into a selectable ticket row and redraws its
 * selection state on every bind. Sponsor items show a title, a description and an end date. Plain
 * products join the price and its currency symbol to the description and hide the end date. Both
 * paths finish in setItemSelect, which sets the check icon, the row background and the text colors
 * together from the model's isSelected flag. Because the look depends only on that flag, a change
 * in selection appears only after the model is updated and the row is bound again.
 */
package com.linecorp.linemusic.android.contents.view.shop;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.ImageViewEx;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ticket.Product;
import com.linecorp.linemusic.android.model.ticket.SponsorProduct;
import com.linecorp.linemusic.android.util.MessageUtils;

/**
 * 티켓상품 리스트 헬퍼
 */
public class ItemShopTicketProductLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    private final View mProductLayout;
    private final TextViewEx mTitleText, mDescriptionText, mEndDateText;
    private final ImageViewEx mSelectButton;

    public static ItemShopTicketProductLayout newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_shop_ticket_product_layout, parent, false);

        return new ItemShopTicketProductLayout<>(itemView);
    }

    private ItemShopTicketProductLayout(View itemView) {
        super(itemView);
        mProductLayout = itemView.findViewById(R.id.shop_ticket_product_layout);
        mTitleText = (TextViewEx) itemView.findViewById(R.id.shop_ticket_product_title_text);
        mDescriptionText = (TextViewEx) itemView.findViewById(R.id.shop_ticket_product_description_text);
        mEndDateText = (TextViewEx) itemView.findViewById(R.id.shop_ticket_product_end_date);
        mSelectButton = (ImageViewEx) itemView.findViewById(R.id.shop_ticket_product_select_icon);
    }

    /**
     * The icon uses INVISIBLE rather than GONE, so it keeps its space and the text does not shift
     * when selection toggles.
     */
    private void setItemSelect(boolean selected) {
        int visibility = selected ? View.VISIBLE : View.INVISIBLE;
        int backgroundResId = selected ? R.drawable.v3_shop_item_selected_selector : R.drawable.v3_shop_item_normal_selector;

        mSelectButton.setVisibility(visibility);

        mProductLayout.setBackgroundResource(backgroundResId);

        // Both the selected and the unselected colors are set explicitly, so a recycled holder
        // never keeps the previous item's colors.
        mTitleText.setTextColor(selected ? ResourceHelper.getColor(R.color.v3_com02) : ResourceHelper.getColor(R.color.v3_com01));
        mDescriptionText.setTextColor(selected ? ResourceHelper.getColor(R.color.v3_com02) : ResourceHelper.getColor(R.color.v3_color72));
    }

    @Override
    public void onBindView(@Nullable T data, int position, int relativePosition) {

        // Data of neither type leaves every view unchanged, so it still shows whatever this holder
        // displayed last.
        if (data instanceof SponsorProduct) {
            SponsorProduct product = (SponsorProduct) data;

            mTitleText.setText(product.title);
            mDescriptionText.setText(product.description);
            mEndDateText.setText(product.getEndDate());
            // The end date is made visible explicitly because a plain product bound earlier to
            // this holder would have set it to GONE.
            mEndDateText.setVisibility(View.VISIBLE);

            setItemSelect(product.isSelected());

        } else if (data instanceof Product) {
            Product product = (Product) data;
            // For example, price "¥980" and description "30 days" become "¥980 / 30 days".
            String priceWithDescription = MessageUtils.format("{0} / {1}",
                    product.getPriceWithSymbol(), product.description);

            mTitleText.setText(product.title);
            mDescriptionText.setText(priceWithDescription);
            mEndDateText.setVisibility(View.GONE);

            setItemSelect(product.isSelected());
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        // The whole row is the single click target.
        View[] clickableViews = { getItemView() };
        return clickableViews;
    }

    @Override
    public void onViewRecycled() {

    }
}
