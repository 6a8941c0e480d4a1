/*
 * Shows the user's ticket purchase history as a paged list. Each request hits
 * GET_USER_TICKET_HISTORY, and non-cached responses are merged into the shared mDataHolder.
 * ticketDataHolder reads that holder to give the adapter a list whose rows are tagged with view
 * type 2 or 3. Paging runs through moreLoadingListener: when more is allowed it calls
 * requestApi(false), and a failed non-cached request is reported back to it. Because
 * instantiateRecyclerViewAdapter creates that listener, it must run before dispatchOnFail sees a
 * non-cached failure. With no tickets, the empty view's button opens the shop.
 */
package com.linecorp.linemusic.android.contents.ticket;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.linecorp.linemusic.android.contents.shop.ShopFragment;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.ticket.MockTicket;
import com.linecorp.linemusic.android.model.ticket.TicketHistory;
import com.linecorp.linemusic.android.model.ticket.TicketHistoryResponse;

import java.util.List;

/**
 * 구매내역 탭
 */
public class TicketInfoHistoryTabModelViewController extends AbstractTabModelViewController<TicketHistoryResponse> {

    //-------------------------------------------------------
    // Member variables
    //-------------------------------------------------------

    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener moreLoadingListener;

    /**
     * Display data
     */
    private final AbstractAdapterItem.AdapterDataHolder<MockTicket> ticketDataHolder = new SimpleAdapterDataHolder<MockTicket>() {

        @Override
        @Nullable
        public List<MockTicket> getDisplayList() {
            // Reads the shared holder on every call, so the adapter sees the holder's contents
            // after each merge.
            final TicketHistory result = ModelHelper.getResult(TicketInfoHistoryTabModelViewController.this.mDataHolder);

            // A missing result, a missing list or a list of size 0 all give null instead of an
            // empty list.
            if (result == null || result.ticketHistoryList == null || result.ticketHistoryList.size() == 0)
                return null;

            // The items are the list returned by getItemList, and the loop below changes them in
            // place instead of copying them.
            List<MockTicket> ticketList = result.ticketHistoryList.getItemList();
            final int size = ticketList.size();
            for (int i = 0; i < size; i++) {
                final MockTicket ticket = ticketList.get(i);
                // TextUtils.isEmpty counts both null and "" as empty.
                final boolean hasIssueType = !TextUtils.isEmpty(ticket.issueType);
                // Example: a ticket whose issueType is "" or null gets view type 2, and one with
                // any non-empty issueType gets 3. The value is recomputed on each call, so a
                // changed issueType is picked up the next time.
                ticket.viewType = hasIssueType ? 3 : 2;
            }

            return ticketList;
        }
    };

    /**
     * clickEventController
     */
    private final BasicClickEventController<Null> clickEventController = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public void onOtherwiseClick(View v, int itemPosition, int infoType, BaseModel itemModel, boolean isLongClick) {
            // Generic clicks are passed on with the model cast to Null.
            handleEmptyClick(v, itemPosition, infoType, (Null) itemModel, isLongClick);
        }

        protected void handleEmptyClick(View v, int itemPosition, int infoType, Null model, boolean isLongClick) {
            // Base handling runs first, and the last flag, named isLongClick here, ends the method
            // right after it.
            super.onOtherwiseClick(v, itemPosition, infoType, model, isLongClick);

            if (isLongClick)
                return;

            // Empty 버튼 - 이용권 구매하기
            if (itemPosition == R.id.empty_button) {
                AnalysisManager.event("v3_TicketInfo_MyTickets_Noticket", "v3_BuyTicket");
                // Opens the shop from the activity that hosts this controller.
                ShopFragment.startFragment(TicketInfoHistoryTabModelViewController.this.getActivity());
            }
        }
    };

    //-------------------------------------------------------
    // Overriding
    //-------------------------------------------------------

    @Nullable
    @Override
    public RequestController<TicketHistoryResponse> onCreateRequestController(@NonNull DataHolder<TicketHistoryResponse> dataHolder) {
        return new ApiRequestController<TicketHistoryResponse>(dataHolder) {

            @NonNull
            @Override
            public RequestParam getRequestParam() {
                return new ApiRequestController.SimpleRequestParam(mFragment) {

                    @Override
                    public ApiRaw getApiParam(boolean fromCache) {
                        // The fromCache flag is ignored, so every page uses the same endpoint.
                        return ApiRaw.GET_USER_TICKET_HISTORY;
                    }

                    @Override
                    public boolean isMoreable() {
                        // Marks requests as pageable; whether more pages are actually requested is
                        // decided by moreLoadingListener.isMoreable.
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TicketHistoryResponse> instantiateRequestCallback(@NonNull DataHolder<TicketHistoryResponse> dataHolder) {
                return new DefaultRequestCallback() {

                    @Override
                    public void onResponse(boolean fromCache, @Nullable TicketHistoryResponse result) {
                        // The default handling runs before the merge.
                        super.onResponse(fromCache, result);

                        // 캐시가 아닌 경우 응답 데이터를 merge 한다.
                        if (!fromCache) {
                            // Only network responses are merged into mDataHolder; a cached
                            // response gets just the default handling.
                            ModelHelper.merge(TicketInfoHistoryTabModelViewController.this.mDataHolder, result);
                        }
                    }

                    @Override
                    public void dispatchOnSuccess(boolean fromCache, @Nullable TicketHistoryResponse result) {
                        super.dispatchOnSuccess(fromCache, result);
                    }

                    @Override
                    public void dispatchOnFail(boolean fromCache, @NonNull Exception exception) {
                        // On a network failure, the loading row is told about the exception before
                        // the default failure handling runs. moreLoadingListener is assigned in
                        // instantiateRecyclerViewAdapter and is null before then.
                        if (!fromCache) {
                            moreLoadingListener.handleResponse(exception);
                        }
                        super.dispatchOnFail(fromCache, exception);
                    }
                };
            }
        };
    }

    @Override
    public void onPageSelected() {
        // The base handling runs before the analytics event for showing this tab.
        super.onPageSelected();

        // 이용권정보 탭 - 구매내역 탭 표시
        AnalysisManager.event("v3_TicketInfo", "v3_PurchasesTab");
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater layoutInflater, @Nullable View convertView, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {

        // 더보기 로딩 리스너
        this.moreLoadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {

            @Override
            public boolean isMoreable() {
                // Both the base check and ModelHelper.hasMore on the shared holder must agree.
                // Once hasMore returns false for the holder, this returns false whatever the base
                // says.
                return super.isMoreable() && ModelHelper.hasMore(TicketInfoHistoryTabModelViewController.this.mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                // The base loading handling runs first, then requestApi(false) issues a new
                // request; its non-cached response is merged in onResponse above.
                super.dispatchMoreLoading();

                // Request API
                TicketInfoHistoryTabModelViewController.this.requestApi(false);
            }
        };

        // The ticket rows come first and the loading row second; the ticket item gets
        // ticketDataHolder and no click controller.
        RecyclerViewAdapter.AdapterItem[] adapterItems = new RecyclerViewAdapter.AdapterItem[] {
                new TicketInfoTabAdapterItem(mFragment, ticketDataHolder, null),
                new MoreLoadingAdapterItem(moreLoadingListener)
        };

        return new RecyclerViewAdapter(context, adapterItems, this);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public void showEmptyView() {
        // The empty view is wired to clickEventController, whose handler opens the shop when
        // empty_button is tapped.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_TICKET_INFO_HISTORY, clickEventController));
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Override
    public boolean shouldRequestApiOnPageSelected() {
        // Returning true asks for the history to be requested when this tab page is selected.
        return true;
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        // This tab shows no title for any title type.
        return null;
    }

    @Override
    protected Object inflateObject(@NonNull InflateType infloateType, @NonNull View v, TicketHistoryResponse result) {
        // Nothing is inflated for any type, so no info bar or other layer is built here.
        return null;
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // No list metadata is supplied for this list.
        return null;
    }
}
