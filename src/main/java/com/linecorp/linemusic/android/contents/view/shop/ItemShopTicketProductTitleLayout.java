/*
 * Renders a group header in the ticket shop list that shows a ShopGroup's title and description.
 * Whether it has a top border is decided when the holder is created: the one-argument factory
 * passes false, and the two-argument factory passes the caller's choice. When the border is
 * enabled, each bind adds top padding and a border color to the title container.
 */
package com.linecorp.linemusic.android.contents.view.shop;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehaviorLinearLayout;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.ticket.ShopGroup;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemShopTicketProductTitleLayout extends RecyclerViewEx.ViewHolderEx<ShopGroup> {

    private final ItemBehaviorLinearLayout mProductTitle;
    private final TextViewEx mProductTypeText;
    private final TextViewEx mProductDescriptionText;
    /**
     * Set only in the constructor. When it is false, binding leaves the padding and border exactly
     * as the layout defines them.
     */
    private boolean mNeedTopBorder;

    public static ItemShopTicketProductTitleLayout newInstance(ViewGroup parent) {
        return newInstance(parent, false);
    }

    public static ItemShopTicketProductTitleLayout newInstance(ViewGroup parent, boolean topBorder) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.v3_item_shop_ticket_product_title_layout, parent, false);

        return new ItemShopTicketProductTitleLayout(itemView, topBorder);
    }

    private ItemShopTicketProductTitleLayout(View itemView, boolean needTopBorder) {
        super(itemView);
        mProductTitle = (ItemBehaviorLinearLayout) itemView.findViewById(R.id.shop_ticket_product_title);
        mProductTypeText = (TextViewEx) itemView.findViewById(R.id.product_type_text);
        mProductDescriptionText = (TextViewEx) itemView.findViewById(R.id.product_type_description_text);
        mNeedTopBorder = needTopBorder;
    }

    @Override
    public void onBindView(@Nullable ShopGroup data, int position, int relativePosition) {
        mProductTypeText.setText(data.title);
        mProductDescriptionText.setText(data.description);
        // Padding and border are applied at bind time rather than in the constructor. Nothing
        // resets them, so a holder created with the border keeps it for every group it shows.
        if (mNeedTopBorder) {
            ViewUtils.setTopPadding(mProductTitle, ResourceHelper.getDimen(R.dimen.v3_shop_product_title_top_border_margin));
            mProductTitle.setTopBorderColor(ResourceHelper.getColor(R.color.v3_color41));
        }
    }

    @Nullable
    @Override
    public View[] getClickableViews() {

        // An empty array means the header takes no clicks.
        return new View[0];
    }

    @Override
    public void onViewRecycled() {

    }
}
