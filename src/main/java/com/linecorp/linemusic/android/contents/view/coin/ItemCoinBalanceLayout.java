/*
 * A RecyclerView row showing the coin balance: the total, a formatted split between paid and free
 * coins, and an expiry date. newInstance inflates the row layout, and the constructor looks up the
 * three text views, fixes the row height and colours its bottom border. onBindView reads the
 * CoinBalance from the model's tag and fills the views; a null model goes to onViewRecycled, which
 * does nothing. A tag of any other type leaves the previous values showing, and the row reports no
 * clickable views.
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
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.coin.CoinBalance;
import com.linecorp.linemusic.android.util.MessageUtils;
import com.linecorp.linemusic.android.util.ViewUtils;

public class ItemCoinBalanceLayout<T extends BaseModel> extends RecyclerViewEx.ViewHolderEx<T> {

    private final TextViewEx coinBalance;
    private final TextViewEx descAmount;
    private final TextViewEx descExpiredDate;

    private Fragment mFragment;

    public static ItemCoinBalanceLayout newInstance(@NonNull Fragment fragment, ViewGroup parent) {
        View itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.v3_item_coin_balance_layout, parent, false);
        return new ItemCoinBalanceLayout(fragment, itemView);
    }

    public ItemCoinBalanceLayout(@NonNull Fragment fragment, View itemView) {
        super(itemView, null);
        mFragment = fragment;

        coinBalance = (TextViewEx) itemView.findViewById(R.id.coin_balance);
        descAmount = (TextViewEx)itemView.findViewById(R.id.coin_balance_desc_amount);
        descExpiredDate = (TextViewEx)itemView.findViewById(R.id.coin_balance_desc_expired_date);

        // The height is fixed from a dimension; the next line casts the root to ItemBehavior, so
        // the layout's root view must implement it or construction throws ClassCastException.
        ViewUtils.setHeight(itemView, ResourceHelper.getDimen(R.dimen.v3_coin_shop_balance_info_height), ViewGroup.LayoutParams.MATCH_PARENT);
        ((ItemBehavior) itemView).setBottomBorderColor(ResourceHelper.getColor(R.color.v3_com07));
    }

    @Override
    public void onBindView(@Nullable T model, int position, int viewType) {
        if (model == null) {
            onViewRecycled();
            return;
        }

        if (!(model.tag instanceof CoinBalance)) {
            return;
        }

        CoinBalance coinBalance = (CoinBalance) model.tag;
        // Stores the adapter position on the row view under tag_position so that code reading that
        // tag can find it.
        getItemView().setTag(R.id.tag_position, position);

        this.coinBalance.setText(MessageUtils.numberFormat(coinBalance.total));

        // The coin_division pattern receives the paid count as argument 0 and the free count as
        // argument 1, each already number-formatted.
        String strFormat = ResourceHelper.getString(R.string.coin_division);
        String str = MessageUtils.format(strFormat,
                MessageUtils.numberFormat(coinBalance.paid),
                MessageUtils.numberFormat(coinBalance.free));

        descAmount.setText(str);
        descExpiredDate.setText(coinBalance.getExpirationDate());
    }

    @Nullable
    @Override
    public View[] getClickableViews() {
        return new View[0];
    }

    @Override
    public void onViewRecycled() {}
}
