/*
 * Creates the row views for the coin-charge list from a view type. Types 0, 1 and 2 map to a
 * charge row, a description row and an empty placeholder built with EMPTY_COIN_CHARGE. Data and
 * clicks come from the holder and controller passed to the constructor, which hands them to the
 * base adapter item.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinInfoChargeLayout;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinInfoEmptyLayout;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.model.coin.CoinCharge;
import com.linecorp.linemusic.android.util.JavaUtils;

public class CoinInfoChargeTabAdapterItem extends AbstractAdapterItem<CoinCharge> {
    public static final int VIEW_TYPE_CHARGE = 0;
    public static final int VIEW_TYPE_DESCRIPTION = 1;
    public static final int VIEW_TYPE_EMPTY = 2;

    public CoinInfoChargeTabAdapterItem(@NonNull Fragment fragment, @NonNull AbstractAdapterItem.AdapterDataHolder<CoinCharge> dataHolder, BasicClickEventController<CoinCharge> itemClickListener) {
        super(fragment, dataHolder, itemClickListener);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<CoinCharge> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_CHARGE:
                return ItemCoinInfoChargeLayout.newInstance(mFragment, parent);

            case VIEW_TYPE_DESCRIPTION:
                return ItemCoinDescriptionLayout.newInstance(mFragment, parent);

            case VIEW_TYPE_EMPTY:
                return ItemCoinInfoEmptyLayout.newInstance(mFragment, ResultViewHelper.ViewType.EMPTY_COIN_CHARGE);

            // Any type outside 0 to 2 is passed to JavaUtils.throwException with the offending
            // value; null is returned only if that call returns normally.
            default:
                JavaUtils.throwException("Unsupported type:", viewType);
                return null;
        }
    }

    @Override
    public int getItemViewTypeCount() {
        // Must match the three VIEW_TYPE constants, so adding a row type means raising this count
        // and adding a case above.
        return 3;
    }
}
