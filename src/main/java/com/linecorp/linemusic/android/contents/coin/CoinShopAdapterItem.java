/*
 * Maps the coin shop list's integer view types to item layouts, 0 to the balance row, 1 to a
 * product row and 2 to the description row, and passes any other type to JavaUtils.throwException.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinBalanceLayout;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinLayout;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.util.JavaUtils;

public class CoinShopAdapterItem<T extends BaseModel> extends AbstractAdapterItem<T> {

    public static final int VIEW_TYPE_COIN_BALANCE = 0;
    public static final int VIEW_TYPE_COIN_PRODUCT = 1;
    public static final int VIEW_TYPE_COIN_DESCRIPTION = 2;

    public CoinShopAdapterItem(@NonNull final Fragment fragment, @NonNull final AbstractAdapterItem.AdapterDataHolder<T> adapterDataHolder,
                               final BasicClickEventController<T> listener) {
        super(fragment, adapterDataHolder, listener);
    }

    @Override
    public int getItemViewTypeCount() {
        // Must match the three VIEW_TYPE constants above.
        return 3; // coin balance, product, description
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<T> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        switch (viewType) {
            case VIEW_TYPE_COIN_BALANCE:
                return ItemCoinBalanceLayout.newInstance(mFragment, parent);

            case VIEW_TYPE_COIN_PRODUCT:
                // Cast through the raw ViewHolderEx type, because the holder returned by
                // ItemCoinLayout does not convert to ViewHolderEx<T> directly.
                return (RecyclerViewEx.ViewHolderEx<T>) (RecyclerViewEx.ViewHolderEx) ItemCoinLayout.newInstance(mFragment, parent);

            case VIEW_TYPE_COIN_DESCRIPTION:
                return ItemCoinDescriptionLayout.newInstance(mFragment, parent);

            default:
                JavaUtils.throwException("Unsupported type:", viewType);
                // Reached only if JavaUtils.throwException returns without throwing.
                return null;
        }
    }
}
