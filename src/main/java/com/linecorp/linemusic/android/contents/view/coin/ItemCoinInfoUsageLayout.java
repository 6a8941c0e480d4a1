/*
 * A RecyclerView row for one coin usage entry, showing its title, date and signed amount. A usage
 * is shown as a deduction and a refunded usage as a credit, so the refunded flag picks the
 * amount's sign, icon and colour. newInstance inflates the layout, and the constructor finds the
 * views and sets the bottom border colour through ItemBehavior. No views are reported as
 * clickable.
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
import com.linecorp.linemusic.android.model.coin.CoinUsage;
import com.linecorp.linemusic.android.util.MessageUtils;

public class ItemCoinInfoUsageLayout extends RecyclerViewEx.ViewHolderEx<CoinUsage> {

    private final TextViewEx coinTitle;
    private final TextViewEx coinDate;
    private final TextViewEx coinAmount;

    private Fragment mFragment;

    public static ItemCoinInfoUsageLayout newInstance(Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_coin_info_usage_layout, parent, false);
        return new ItemCoinInfoUsageLayout(fragment, itemView);
    }

    public ItemCoinInfoUsageLayout(@NonNull Fragment fragment, View itemView) {
        super(itemView, null);
        mFragment = fragment;

        coinTitle = (TextViewEx)itemView.findViewById(R.id.coin_usage_title);
        coinDate = (TextViewEx)itemView.findViewById(R.id.coin_usage_date);
        coinAmount = (TextViewEx)itemView.findViewById(R.id.coin_usage_amount);

        ((ItemBehavior)itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    /**
     * The model is used without a check, so binding null throws NullPointerException.
     */
    @Override
    public void onBindView(@Nullable CoinUsage model, int position, int viewType) {
        CoinUsage usage = model;
        // Stores the adapter position on the row view under tag_position.
        getItemView().setTag(R.id.tag_position, position);

        coinTitle.setText(usage.title);
        coinDate.setText(usage.getPurchaseDate());

        boolean isRefunded = usage.refunded;
        // Math.abs drops any stored sign, so the prefix alone decides it. Example: amount -300 not
        // refunded shows "-300" with ic_purchase_coin_04 in v3_com01, and refunded shows "+300"
        // with ic_purchase_coin_06 in default_green.
        String amount = MessageUtils.numberFormat(Math.abs(usage.amount));
        String formatted = MessageUtils.format(isRefunded ? "+{0}" : "-{0}", amount);
        coinAmount.setText(formatted);

        int drawable = isRefunded ? R.drawable.ic_purchase_coin_06 : R.drawable.ic_purchase_coin_04;
        coinAmount.setCompoundDrawablesWithIntrinsicBounds(drawable,  0, 0, 0);

        int color = ResourceHelper.getColor(isRefunded ? R.color.default_green : R.color.v3_com01);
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
