/*
 * Runs the two-page My Coin pager: purchase history at index 0 and usage history at index 1, each
 * a new tab fragment. It builds a coin toolbar with a back button and a shop button, and fills it
 * from the CoinBalance taken from whichever history response reaches onWorksApi. Each response
 * replaces the stored balance, so the toolbar shows the balance from the last charge or usage
 * response received. The default page comes from the pager fragment's Bundle.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractPagerModelViewController;
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.toolbar.CoinInfoTabToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.NullResponse;
import com.linecorp.linemusic.android.model.coin.CoinBalance;
import com.linecorp.linemusic.android.model.coin.CoinChargeHistory;
import com.linecorp.linemusic.android.model.coin.CoinChargeHistoryResponse;
import com.linecorp.linemusic.android.model.coin.CoinUsageHistory;
import com.linecorp.linemusic.android.model.coin.CoinUsageHistoryResponse;

public class CoinInfoPagerModelViewController extends AbstractPagerModelViewController<NullResponse> {

    /**
     * These indices must agree with getPageCount, getPage and getPageTitle; any other position
     * throws IllegalStateException.
     */
    public static final int INDEX_CHARGE = 0;
    public static final int INDEX_USAGE = 1;

    /**
     * Defaults to 0 when the Bundle has no PARAM_DEFAULT_INDEX entry.
     */
    private int defaultPageIndex;
    /**
     * Null until a history response arrives, and set to null again when a response has no result.
     */
    private CoinBalance balance;

    /**
     * Built on the first TOOLBAR inflate and reused afterwards; notifyDecoratorDataSetChanged
     * reads it, so it must be inflated before that runs.
     */
    private CoinInfoTabToolbarLayout toolbarLayout;

    private final BasicClickEventController<Null> clickController = new BasicClickEventController.SimpleBasicClickEventController<Null>() {

        @Override
        public void onOtherwiseClick(View view, int id, int viewType, Null item, boolean isLongClick) {
            super.onOtherwiseClick(view, id, viewType, item, isLongClick);

            if (isLongClick) {
                return;
            }

            // The shop button opens the coin shop; the back button is wired by ToolbarHelper with
            // this same controller.
            switch (id) {
                case R.id.toolbar_coin_shop_button: {
                    AnalysisManager.event("v3_Settings_MyCoin", "v3_Charge");
                    CoinShopFragment.startFragment(CoinInfoPagerModelViewController.this.getActivity());
                    break;
                }
            }
        }
    };

    public CoinInfoPagerModelViewController() {
        super(false);
    }

    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    public Fragment getPage(int position) {
        switch (position) {
            case INDEX_CHARGE: {
                return Fragment.instantiate(mContext, CoinInfoChargeTabFragment.class.getName());
            }
            case INDEX_USAGE: {
                return Fragment.instantiate(mContext, CoinInfoUsageTabFragment.class.getName());
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case INDEX_CHARGE: {
                return ResourceHelper.getString(R.string.tab_mycoins_purchase_history);
            }
            case INDEX_USAGE: {
                return ResourceHelper.getString(R.string.tab_mycoins_usage_history);
            }
            default: {
                throw new IllegalStateException();
            }
        }
    }

    @Override
    public void onRestoreParam(@NonNull Bundle savedState) {
        super.onRestoreParam(savedState);

        defaultPageIndex = savedState.getInt(CoinInfoPagerFragment.PARAM_DEFAULT_INDEX, 0);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View view, @Nullable NullResponse nullResponse) {
        Object object = null;

        switch (inflateType) {
            case TOOLBAR: {
                // Created once so later inflates return the same toolbar with its listeners
                // already set.
                if (toolbarLayout == null) {
                    toolbarLayout = new CoinInfoTabToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickController);
                }
                object = toolbarLayout;
                break;
            }
        }

        return object;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Override
    public boolean isSupportBackKey() {
        return false;
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType titleType) {
        return ResourceHelper.getString(R.string.navi_coin_mycoins);
    }

    @Override
    public void notifyDecoratorDataSetChanged() {
        super.notifyDecoratorDataSetChanged();

        // With no balance the toolbar shows 0, 0, 0 and no expiry date, and its height is not
        // sized to the contents.
        if (balance == null) {
            toolbarLayout.setCoinInfo(0, 0, 0, null);
            toolbarLayout.setHeightByContents(false);
        }
        else {
            // Passes total, paid and free in that order, plus the expiry date, and sizes the
            // toolbar to the shown contents.
            toolbarLayout.setCoinInfo(balance.total, balance.paid, balance.free, balance.getExpirationDate());
            toolbarLayout.setHeightByContents(true);
        }

        // Asks for a new layout pass because the toolbar height may have changed.
        mLayerViewLayout.forceLayout();
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public <U> void onWorksApi(U response) {
        super.onWorksApi(response);

        // Both history response types carry a balance, so either tab can refresh the toolbar;
        // other response types leave balance unchanged.
        if (response instanceof CoinChargeHistoryResponse) {
            CoinChargeHistory result = ((CoinChargeHistoryResponse) response).result;
            balance = result != null ? result.balance : null;
        }
        else if (response instanceof CoinUsageHistoryResponse) {
            CoinUsageHistory result = ((CoinUsageHistoryResponse) response).result;
            balance = result != null ? result.balance : null;
        }
        // Runs for every response, including ones that did not change the balance.
        notifyDecoratorDataSetChanged();
    }

    @Override
    public int getDefaultPageIndex() {
        return defaultPageIndex;
    }
}
