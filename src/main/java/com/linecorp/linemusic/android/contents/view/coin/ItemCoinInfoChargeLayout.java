/*
 * A RecyclerView row for one coin charge entry, showing its title, purchase date and signed
 * amount. newInstance inflates the layout, the constructor finds the three text views and colours
 * the bottom border through ItemBehavior, and onBindView fills them from the CoinCharge. The
 * refunded flag selects the amount's sign, icon and text colour together, so the three always
 * match. The row has no clickable views and nothing to release on recycle.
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
import com.linecorp.linemusic.android.model.coin.CoinCharge;
import com.linecorp.linemusic.android.util.MessageUtils;

public class ItemCoinInfoChargeLayout extends RecyclerViewEx.ViewHolderEx<CoinCharge>{

    private final TextViewEx coinTitle;
    private final TextViewEx coinDate;
    private final TextViewEx coinAmount;

    private Fragment mFragment;

    public static ItemCoinInfoChargeLayout newInstance(@NonNull Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_coin_info_charge_layout, parent, false);
        return new ItemCoinInfoChargeLayout(fragment, itemView);
    }

    public ItemCoinInfoChargeLayout(@NonNull Fragment fragment, View itemView) {
        super(itemView, null);
        mFragment = fragment;

        coinTitle = (TextViewEx)itemView.findViewById(R.id.coin_charge_title);
        coinDate = (TextViewEx)itemView.findViewById(R.id.coin_charge_date);
        coinAmount = (TextViewEx)itemView.findViewById(R.id.coin_charge_amount);

        ((ItemBehavior) itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    /**
     * The model is used without a check, so binding null throws NullPointerException.
     */
    @Override
    public void onBindView(@Nullable CoinCharge model, int position, int viewType) {
        CoinCharge coin = model;
        getItemView().setTag(R.id.tag_position, position);

        coinTitle.setText(coin.title);
        coinDate.setText(coin.getPurchaseDate());

        // Example: refunded false with amount 500 shows "500" with ic_purchase_coin_04 in
        // v3_com01; refunded true with amount 500 or -500 shows "-500" with ic_purchase_coin_05 in
        // v3_color03.
        boolean isPositiveNumber = !coin.refunded;
        // Only refunded amounts go through Math.abs, so the added minus sign is not doubled when
        // the stored amount is already negative.
        String number = MessageUtils.numberFormat(isPositiveNumber ? coin.amount : Math.abs(coin.amount));
        String formatted = isPositiveNumber ? number : MessageUtils.format("-{0}", number);
        coinAmount.setText(formatted);

        int drawable = isPositiveNumber ? R.drawable.ic_purchase_coin_04 : R.drawable.ic_purchase_coin_05;
        // The icon goes on the left edge; the zeros mean no drawable on the other three sides.
        coinAmount.setCompoundDrawablesWithIntrinsicBounds(drawable,  0, 0, 0);

        int color = ResourceHelper.getColor(isPositiveNumber ? R.color.v3_com01 : R.color.v3_color03);
        coinAmount.setTextColor(color);
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[0];
    }

    @Override
    public void onViewRecycled() {

    }
}
