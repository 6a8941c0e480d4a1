/*
 * Creates the row views for the usage-history tab list, picking a layout from each row's view
 * type. Type 0 is a usage entry, 1 is the description text and 2 is the empty-history message.
 * Data and clicks come from the holder and controller given to the constructor.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinDescriptionLayout;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinInfoEmptyLayout;
import com.linecorp.linemusic.android.contents.view.coin.ItemCoinInfoUsageLayout;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.model.coin.CoinUsage;
import com.linecorp.linemusic.android.util.JavaUtils;

/**
 * This is a {@link com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem}'s implementation
 * for {@link com.linecorp.linemusic.android.contents.coin.CoinInfoUsageTabModelViewController}.
 *
 */
public class CoinInfoUsageTabAdapterItem extends AbstractAdapterItem<CoinUsage> {
    /**
     * The items in the data holder must set viewType to one of these three values.
     */
    public static final int VIEW_TYPE_USAGE = 0;
    public static final int VIEW_TYPE_DESCRIPTION = 1;
    public static final int VIEW_TYPE_EMPTY = 2;

    public CoinInfoUsageTabAdapterItem(@NonNull Fragment fragment, @NonNull AdapterDataHolder<CoinUsage> dataHolder, BasicClickEventController<CoinUsage> clickEventController) {
        super(fragment, dataHolder, clickEventController);
    }

    @Override
    @NonNull
    public RecyclerViewEx.ViewHolderEx<CoinUsage> onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_USAGE: {
                // Like the description layout, it is created with the RecyclerView parent it will
                // be attached to.
                return ItemCoinInfoUsageLayout.newInstance(mFragment, parent);
            }
            case VIEW_TYPE_DESCRIPTION: {
                return ItemCoinDescriptionLayout.newInstance(mFragment, parent);
            }
            case VIEW_TYPE_EMPTY: {
                // Unlike the other two layouts it gets no parent, only the EMPTY_COIN_USAGE result
                // type that selects the usage empty message.
                return ItemCoinInfoEmptyLayout.newInstance(mFragment, ResultViewHelper.ViewType.EMPTY_COIN_USAGE);
            }
            default: {
                // Any view type outside 0 to 2 goes to JavaUtils.throwException with the bad
                // value.
                JavaUtils.throwException("Unsupported type:", viewType);
                return null;
            }
        }
    }

    @Override
    public int getItemViewTypeCount() {
        // Must stay equal to the number of VIEW_TYPE constants handled above.
        return 3;
    }

}
