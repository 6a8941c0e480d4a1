/*
 * Shows the coin purchase-history tab as a vertical RecyclerView whose rows are built from the
 * CoinChargeHistory result held in mDataHolder. Requests use ApiRaw.GET_COIN_CHARGE, and later
 * pages are merged into the same holder when the more-loading row asks for them. displayHolder
 * turns the result into history rows, or one empty placeholder, followed by a single description
 * row. Two notice links in that description open the money and commerce notices, with an analytics
 * event for each.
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
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.coin.CoinCharge;
import com.linecorp.linemusic.android.model.coin.CoinChargeHistory;
import com.linecorp.linemusic.android.model.coin.CoinChargeHistoryResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link com.linecorp.linemusic.android.contents.coin.CoinInfoChargeTabFragment}'s
 * implementation.
 *
 */
public class CoinInfoChargeTabModelViewController extends AbstractTabModelViewController<CoinChargeHistoryResponse> {
    /**
     * Created in instantiateRecyclerViewAdapter and also read by the request callback's failure
     * path, so the adapter must exist before a more-loading failure is reported.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    private final BasicClickEventController<CoinCharge> clickController = new BasicClickEventController.SimpleBasicClickEventController<CoinCharge>() {

        @Override
        public void onOtherwiseClick(View view, int id, int viewType, CoinCharge item, boolean isLongClick) {
            super.onOtherwiseClick(view, id, viewType, item, isLongClick);

            // Long presses are ignored, so only a plain tap opens a notice page.
            if (isLongClick) {
                return;
            }

            // The two ids are the links inside the description row; other ids only get the base
            // class handling.
            switch (id) {
                case R.id.shop_coin_desc_law: {
                    AnalysisManager.event("v3_Settings_MyCoin", "v3_Money");
                    LineNoticeManager.getInstance().startMoney();
                    break;
                }
                case R.id.shop_coin_desc_commercial: {
                    AnalysisManager.event("v3_Settings_MyCoin", "v3_CommercialLaw");
                    LineNoticeManager.getInstance().startCommerce();
                    break;
                }
            }
        }
    };

    /**
     * Builds the rows the adapter item draws: history rows with viewType 0, or one placeholder
     * with viewType 2, and then one description row with viewType 1.
     */
    private final AbstractAdapterItem.AdapterDataHolder<CoinCharge> displayHolder = new SimpleAdapterDataHolder<CoinCharge>() {

        @Override
        @Nullable
        public List<CoinCharge> getDisplayList() {
            List<CoinCharge> list = new ArrayList<>();

            CoinChargeHistory result = ModelHelper.getResult(mDataHolder);

            // Before any result arrives the list is null, not empty.
            if (result == null) {
                return null;
            }

            // ListMore
            if (result.coinHistoryList == null || result.coinHistoryList.size() == 0) {
                // An empty or missing history still yields a row, so the tab shows its empty
                // message inside the list and not through showEmptyView.
                CoinCharge coinCharge = new CoinCharge();
                coinCharge.viewType = 2;
                list.add(coinCharge);
            }
            else {
                list.addAll(ModelHelper.setViewType(result.coinHistoryList.getItemList(), 0));
            }

            // DescriptionList
            final List<String> descriptionList = result.shopDescriptions;
            // Null descriptions count as zero, so the description row still appears, with an empty
            // text.
            final int size = descriptionList == null ? 0 : descriptionList.size();
            final StringBuilder messageBuilder = new StringBuilder();
            // Lines are joined with a newline between them but not after the last, for example "A"
            // and "B" become "A\nB".
            for (int i = 0; i < size; i++) {
                messageBuilder.append(descriptionList.get(i));
                if (i != size - 1) {
                    messageBuilder.append("\n");
                }
            }

            CoinCharge coinCharge = new CoinCharge();
            coinCharge.viewType = 1;
            // The joined description travels to the row view in the tag field.
            coinCharge.tag = messageBuilder.toString();
            list.add(coinCharge);

            return list;
        }
    };

    @Override
    public boolean shouldRequestApiOnPageSelected() {
        return true;
    }

    @Override
    @Nullable
    public ListMetadata onCreateListMetadata() {
        return null;
    }

    @Override
    public void onScrollState(boolean idle) {
        super.onScrollState(idle);

        dispatchScrollState(idle);
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();

        AnalysisManager.event("v3_Settings_MyCoin", "v3_PurchaseHistoryTab");
    }

    @Override
    @NonNull
    public View onCreateContentView(LayoutInflater inflater, @Nullable View parent, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Override
    @Nullable
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The listener wraps mRecyclerView, which is why it is built here and not as a field
        // initializer.
        moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {

            @Override
            public boolean isMoreable() {
                // More rows are offered only when the base listener allows it and the holder
                // reports another page.
                return super.isMoreable() && ModelHelper.hasMore(mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                super.dispatchMoreLoading();

                // requestApi(false) asks for the next page, which the callback below merges into
                // mDataHolder.
                requestApi(false);
            }
        };

        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new CoinInfoChargeTabAdapterItem(mFragment, displayHolder, clickController),
                new MoreLoadingAdapterItem(moreLoadingListener)
        }, this);
    }

    @Override
    @Nullable
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context);
    }

    @Override
    @Nullable
    public RequestController<CoinChargeHistoryResponse> onCreateRequestController(@NonNull DataHolder<CoinChargeHistoryResponse> dataHolder) {
        return new ApiRequestController<CoinChargeHistoryResponse>(dataHolder) {

            @Override
            @NonNull
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(mFragment) {

                    @Override
                    public boolean isMoreable() {
                        // Paging is always enabled for this request; the hasMore check above
                        // decides whether it is used.
                        return true;
                    }

                    @Override
                    public ApiRaw getApiParam(boolean idleScrollState) {
                        return ApiRaw.GET_COIN_CHARGE;
                    }
                };
            }

            @Override
            @Nullable
            public RequestCallback<CoinChargeHistoryResponse> instantiateRequestCallback(@NonNull DataHolder<CoinChargeHistoryResponse> dataHolder) {
                return new DefaultRequestCallback() {

                    @Override
                    public void onResponse(boolean idleScrollState, @Nullable CoinChargeHistoryResponse response) {
                        super.onResponse(idleScrollState, response);

                        // When idleScrollState is false the response is merged into this
                        // controller's mDataHolder after the default handling.
                        if (!idleScrollState) {
                            ModelHelper.merge(CoinInfoChargeTabModelViewController.this.mDataHolder, response);
                        }
                    }

                    @Override
                    public void dispatchOnSuccess(boolean idleScrollState, @Nullable CoinChargeHistoryResponse response) {
                        super.dispatchOnSuccess(idleScrollState, response);

                        // dispatchWorksApi runs after every success, first page or next page.
                        dispatchWorksApi();
                    }

                    @Override
                    public void dispatchOnFail(boolean idleScrollState, @NonNull Exception e) {
                        // Only the false-flag path reports the error to the more-loading row, so
                        // its state is reset before the base failure handling runs.
                        if (!idleScrollState) {
                            moreLoadingListener.handleResponse(e);
                        }

                        super.dispatchOnFail(idleScrollState, e);

                        // dispatchNotWorksApi runs after the base failure handling, for first-page
                        // and next-page failures alike.
                        dispatchNotWorksApi(e);
                    }
                };
            }
        };
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View view, @Nullable CoinChargeHistoryResponse response) {
        return null;
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickController;
    }

    @Override
    public CharSequence getTitle(@NonNull TitleType titleType) {
        return null;
    }

    /**
     * Once any result exists the list is never empty, because getDisplayList always adds at least
     * the description row.
     */
    @Override
    public boolean isEmptyAdapter() {
        CoinChargeHistory result = ModelHelper.getResult(mDataHolder);

        if (result == null) {
            return super.isEmptyAdapter();
        }

        return false;
    }

    /**
     * Left empty because an empty history is drawn as the viewType 2 row.
     */
    @Override
    public void showEmptyView() {
    }
}
