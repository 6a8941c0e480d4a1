/*
 * Shows the coin usage history tab by fetching GET_COIN_USAGE pages through an
 * ApiRequestController into mDataHolder, where pages loaded after the first are merged in and a
 * refresh goes to the base handling instead. usageDataHolder rebuilds the rows from the stored
 * result each time it is asked: history rows of view type 0, or one placeholder of type 2, then a
 * description row of type 1 built from the shop descriptions. The more-loading listener is created
 * with the adapter and asks for the next page with requestApi(false); failures of those requests
 * are passed back to it. Clicks on the description row's links log an analytics event and open a
 * notice page.
 */
package com.linecorp.linemusic.android.contents.coin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.R;
import com.linecorp.linemusic.android.app.AbstractModelViewController;
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.framework.notice.LineNoticeManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.coin.CoinUsage;
import com.linecorp.linemusic.android.model.coin.CoinUsageHistory;
import com.linecorp.linemusic.android.model.coin.CoinUsageHistoryResponse;

import java.util.ArrayList;
import java.util.List;

public class CoinInfoUsageTabModelViewController extends AbstractTabModelViewController<CoinUsageHistoryResponse> {

    /**
     * Builds a new list on every getDisplayList call from the current result in mDataHolder, and
     * returns null until a result exists, so no rows are shown before the first response.
     */
    private final AbstractAdapterItem.AdapterDataHolder<CoinUsage> usageDataHolder = new SimpleAdapterDataHolder<CoinUsage>() {
        @Nullable
        @Override
        public List<CoinUsage> getDisplayList() {
            List<CoinUsage> displayList = new ArrayList<>();

            CoinUsageHistory coinUsageHistory = ModelHelper.getResult(CoinInfoUsageTabModelViewController.this.mDataHolder);
            if (coinUsageHistory == null) {
                return null;
            }

            // A null history list and an empty one are handled alike: both yield a single
            // placeholder row of view type 2 rather than no rows.
            if (coinUsageHistory.coinHistoryList == null || coinUsageHistory.coinHistoryList.size() == 0) {
                // placeholder item shown when there is no usage history
                CoinUsage coinUsage = new CoinUsage();
                coinUsage.viewType = 2;
                displayList.add(coinUsage);
            } else {
                List<CoinUsage> coinUsageList = coinUsageHistory.coinHistoryList.getItemList();

                // Each real history entry is tagged view type 0 before being added, so the adapter
                // item can tell it from the placeholder and description rows.
                List<CoinUsage> viewTypedCoinUsageList = ModelHelper.setViewType(coinUsageList, 0);
                displayList.addAll(viewTypedCoinUsageList);
            }

            // Joins the descriptions with a newline between entries but none after the last, so
            // ["a", "b"] becomes "a\nb"; a null or empty list gives an empty string.
            List<String> shopDescriptionList = coinUsageHistory.shopDescriptions;
            int descSize = (shopDescriptionList == null) ? 0 : shopDescriptionList.size();
            StringBuilder descBuilder = new StringBuilder();
            for (int i = 0; i < descSize; i++) {
                String desc = shopDescriptionList.get(i);
                descBuilder.append(desc);

                if (i != descSize - 1) {
                    descBuilder.append("\n");
                }
            }

            // The description row of view type 1 is appended last in every case, even with no
            // history and no descriptions, and carries its text in tag.
            CoinUsage commercialDesc = new CoinUsage();
            commercialDesc.viewType = 1;
            commercialDesc.tag = descBuilder.toString();
            displayList.add(commercialDesc);

            return displayList;
        }
    };

    /**
     * Routes every click that is not handled elsewhere into handleItemClick, cast to CoinUsage.
     */
    private final BasicClickEventController<CoinUsage> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        public void onOtherwiseClick(View view, int adapterPosition, int viewType, BaseModel itemData, boolean lock) {
            handleItemClick(view, adapterPosition, viewType, (CoinUsage) itemData, lock);
        }

        // The base handler runs first so it sees every click; a locked click stops right after it.
        protected void handleItemClick(View view, int adapterPosition, int viewType, CoinUsage coinUsage, boolean lock) {
            super.onOtherwiseClick(view, adapterPosition, viewType, coinUsage, lock);
            if (lock) {
                return;
            }

            // Branches on the adapterPosition value matched against the two description link ids;
            // any other value does nothing.
            switch (adapterPosition) {
                case R.id.shop_coin_desc_commercial:
                    AnalysisManager.event("v3_Settings_MyCoin", "v3_CommercialLaw");
                    LineNoticeManager.getInstance().startCommerce();
                    break;

                case R.id.shop_coin_desc_law:
                    AnalysisManager.event("v3_Settings_MyCoin", "v3_Money");
                    LineNoticeManager.getInstance().startMoney();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Set in instantiateRecyclerViewAdapter and read by the request callback when a more-loading
     * request fails.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View contentView, @Nullable CoinUsageHistoryResponse coinShopUsageHistoryResponse) {
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public CharSequence getTitle(@NonNull AbstractModelViewController.TitleType type) {
        return null;
    }

    @Nullable
    @Override
    public RequestController<CoinUsageHistoryResponse> onCreateRequestController(@NonNull DataHolder<CoinUsageHistoryResponse> dataHolder) {
        return new ApiRequestController<CoinUsageHistoryResponse>(dataHolder) {

            @NonNull
            @Override
            public ApiRequestController.RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(CoinInfoUsageTabModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean refresh) {
                        // The same endpoint is used for refresh and for more loading; the refresh
                        // flag does not change the request.
                        return ApiRaw.GET_COIN_USAGE;
                    }

                    @Override
                    public boolean isMoreable() {
                        // Always allows paging here; whether another page is actually requested is
                        // decided by the listener's hasMore check.
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<CoinUsageHistoryResponse> instantiateRequestCallback(@NonNull DataHolder<CoinUsageHistoryResponse> dataHolder) {
                return new DefaultRequestCallback() {
                    @Override
                    public void dispatchOnSuccess(boolean refresh, @Nullable CoinUsageHistoryResponse responseModel) {
                        dispatchSuccessWithWorks(refresh, (CoinUsageHistoryResponse) responseModel);
                    }

                    @Override
                    public void onResponse(boolean refresh, @Nullable CoinUsageHistoryResponse data) {
                        mergeResponse(refresh, (CoinUsageHistoryResponse) data);
                    }

                    // Runs the base handling first, then, only for more-loading responses, merges
                    // the new page into mDataHolder so later pages add to the earlier ones.
                    public void mergeResponse(boolean refresh, @Nullable CoinUsageHistoryResponse data) {
                        super.onResponse(refresh, data);

                        // more-loading pages are appended to the existing data
                        if (!refresh) {
                            ModelHelper.merge(CoinInfoUsageTabModelViewController.this.mDataHolder, data);
                        }
                    }

                    // After the base success handling, the controller's dispatchWorksApi is
                    // called.
                    public void dispatchSuccessWithWorks(boolean refresh, @Nullable CoinUsageHistoryResponse responseModel) {
                        super.dispatchOnSuccess(refresh, responseModel);

                        CoinInfoUsageTabModelViewController.this.dispatchWorksApi();
                    }

                    @Override
                    public void dispatchOnFail(boolean refresh, @NonNull Exception e) {
                        // Only more-loading failures are reported to the listener so its loading
                        // row can react; a failed refresh goes only to the base handler and
                        // dispatchNotWorksApi.
                        if (!refresh) {
                            CoinInfoUsageTabModelViewController.this.moreLoadingListener.handleResponse(e);
                        }
                        super.dispatchOnFail(refresh, e);

                        CoinInfoUsageTabModelViewController.this.dispatchNotWorksApi(e);
                    }
                };
            }
        };
    }

    @NonNull
    @Override
    public View onCreateContentView(final LayoutInflater inflater, @Nullable final View rootView,
                                    @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {
            @Override
            public boolean isMoreable() {
                // More loading is offered only when the base listener allows it and ModelHelper
                // reports more data in mDataHolder.
                return super.isMoreable() && ModelHelper.hasMore(CoinInfoUsageTabModelViewController.this.mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();
                // requestApi(false) marks the request as not a refresh, so mergeResponse appends
                // the returned page.
                CoinInfoUsageTabModelViewController.this.requestApi(false);
            }
        };

        // Two adapter items in this order: the usage rows first, then the more-loading row below
        // them.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[]{
                new CoinInfoUsageTabAdapterItem(mFragment, usageDataHolder, clickEventController),
                new MoreLoadingAdapterItem(moreLoadingListener)
        }, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public boolean isEmptyAdapter() {
        // Once any result exists the adapter is never reported empty, because the display list
        // then always holds at least the description row.
        CoinUsageHistory coinUsageHistory = ModelHelper.getResult(mDataHolder);
        if (coinUsageHistory == null) {
            return super.isEmptyAdapter();
        }

        return false;
    }

    @Override
    public void showEmptyView() {
    }

    @Override
    public boolean shouldRequestApiOnPageSelected() {
        // The tab asks for data again each time it is selected.
        return true;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        // The analytics event is logged after the base selection handling.
        AnalysisManager.event("v3_Settings_MyCoin", "v3_CoinUsageHistoryTab");
    }
}
