/*
 * A RecyclerView row for a coin product in the shop, showing the coin amount and its price.
 * onBindView tries to read the product title as an integer so it can be number-formatted, and
 * falls back to the raw title when the title is not a number. Only the price view is reported as
 * clickable, so it is the only view offered for click handling.
 */
package com.linecorp.linemusic.android.contents.view.coin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.app.view.TextViewEx;
import com.linecorp.linemusic.android.contents.view.item.ItemBehavior;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.model.coin.CoinProduct;
import com.linecorp.linemusic.android.util.MessageUtils;

public class ItemCoinLayout extends RecyclerViewEx.ViewHolderEx<CoinProduct> {

    private final TextViewEx coinAmount;
    private final TextViewEx coinPrice;

    private Fragment mFragment;

    public static ItemCoinLayout newInstance(@NonNull Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_coin_layout, parent, false);
        return new ItemCoinLayout(fragment, itemView);
    }

    public ItemCoinLayout(@NonNull Fragment fragment, View itemView) {
        super(itemView, null);

        mFragment = fragment;

        coinAmount = (TextViewEx)itemView.findViewById(R.id.coin_amount);
        coinPrice = (TextViewEx)itemView.findViewById(R.id.coin_price);

        ((ItemBehavior) itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable final CoinProduct coin, final int position, final int viewType) {
        getItemView().setTag(R.id.tag_position, position);

        // Example: title "1200" parses and is shown through numberFormat, while "1200 coins"
        // throws NumberFormatException and is shown as it is. A null title also ends up in the
        // catch block and is passed to setText unchanged.
        try {
            int amount = Integer.valueOf(coin.title);
            coinAmount.setText(MessageUtils.numberFormat(amount));
        } catch (Exception nfe) {
            coinAmount.setText(coin.title);
        }

        coinPrice.setText(coin.getPriceStr());
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[] {coinPrice};
    }

    @Override
    public void onViewRecycled() {}
}
