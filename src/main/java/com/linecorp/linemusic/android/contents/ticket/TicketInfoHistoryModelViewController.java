/*
 * Drives the purchase-history list. It requests GET_USER_TICKET_HISTORY through an
 * ApiRequestController, keeps the TicketHistoryResponse in the inherited mDataHolder, and exposes
 * its tickets to a RecyclerView as history-ticket rows followed by a more-loading row. Every
 * response passes through the default onResponse. Later pages, triggered when the loading listener
 * calls requestApi(false), are also merged into the same holder. loadingListener is assigned in
 * instantiateRecyclerViewAdapter and read by the failure callback for non-first requests, so the
 * adapter is built before paging starts. The empty-view button opens the shop, and the toolbar
 * gets a back button and a title.
 */
package com.linecorp.linemusic.android.contents.ticket;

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
import com.linecorp.linemusic.android.app.BackKeyListener;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.app.adapter.SimpleAdapterDataHolder;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.common.adapteritem.MoreLoadingAdapterItem;
import com.linecorp.linemusic.android.contents.common.loader.ApiRequestController;
import com.linecorp.linemusic.android.contents.common.loader.RequestCallback;
import com.linecorp.linemusic.android.contents.common.loader.RequestController;
import com.linecorp.linemusic.android.contents.shop.ShopFragment;
import com.linecorp.linemusic.android.contents.view.toolbar.GeneralToolbarLayout;
import com.linecorp.linemusic.android.contents.view.toolbar.Toolbar;
import com.linecorp.linemusic.android.framework.analysis.AnalysisManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResourceHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.helper.ToolbarHelper;
import com.linecorp.linemusic.android.io.DataHolder;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadata;
import com.linecorp.linemusic.android.model.ticket.MockTicket;
import com.linecorp.linemusic.android.model.ticket.TicketHistory;
import com.linecorp.linemusic.android.model.ticket.TicketHistoryResponse;

import java.util.List;

public class TicketInfoHistoryModelViewController extends
        AbstractModelViewController<TicketHistoryResponse> {

    /**
     * Created lazily on the first TOOLBAR inflate and reused afterwards.
     */
    private GeneralToolbarLayout toolbarLayout;

    /**
     * Assigned in instantiateRecyclerViewAdapter and read by dispatchOnFail for paging failures.
     */
    private MoreLoadingAdapterItem.SimpleOnMoreLoadingListener loadingListener;

    /**
     * Adapts the current result in mDataHolder into the list shown by TicketInfoAdapterItem.
     */
    private final AbstractAdapterItem.AdapterDataHolder<MockTicket> ticketDataHolder
            = new SimpleAdapterDataHolder<MockTicket>() {

        @Nullable
        @Override
        public List<MockTicket> getDisplayList() {
            // Reads the holder on every call, so pages merged in later appear the next time the
            // adapter asks.
            TicketHistory ticketHistory = ModelHelper.getResult(TicketInfoHistoryModelViewController.this.mDataHolder);
            // A missing history, a missing list or an empty list all yield null.
            if(ticketHistory == null || ticketHistory.ticketHistoryList == null
                    || ticketHistory.ticketHistoryList.size() == 0) {
                return null;
            }

            List<MockTicket> tickets = ticketHistory.ticketHistoryList.getItemList();
            // Tags every ticket with view type 6 on each call, including newly merged ones, so the
            // adapter item builds the HISTORY ticket layout for them.
            ModelHelper.setViewType(tickets, TicketInfoAdapterItem.VIEW_TYPE_HISTORY_TICKET);
            return tickets;
        }

    };

    private final BasicClickEventController<TicketHistory> clickEventController
            = new BasicClickEventController.SimpleBasicClickEventController() {

        @Override
        public void onOtherwiseClick(View view, int segment, int event, BaseModel item,
                boolean needReset) {
            handleOtherwiseClick(view, segment, event, (TicketHistory) item, needReset);
        }

        protected void handleOtherwiseClick(View view, int segment, int event, TicketHistory item,
                boolean needReset) {
            // The base handling always runs first; when needReset is true, nothing beyond it
            // happens.
            super.onOtherwiseClick(view, segment, event, item, needReset);
            if(needReset) {
                return;
            }

            switch (segment) {
                // Only the empty-view button is handled here; other segments get just the base
                // behaviour.
                case R.id.empty_button:
                    // Logs the analytics event before opening the shop.
                    AnalysisManager.event("v3_TicketInfo_MyTickets_Noticket", "v3_BuyTicket");
                    ShopFragment.startFragment(TicketInfoHistoryModelViewController.this.getActivity());
                    return;
            }
        }

    };

    @Override
    public void onRestoreParam(@NonNull Bundle savedInstanceState) {
        super.onRestoreParam(savedInstanceState);
    }

    @Override
    public BasicClickEventController<?> getBasicClickEventController() {
        return clickEventController;
    }

    @Nullable
    @Override
    public RequestController<TicketHistoryResponse> onCreateRequestController(
            @NonNull DataHolder<TicketHistoryResponse> dataHolder) {
        return new ApiRequestController<TicketHistoryResponse>(dataHolder) {

            @Override
            public RequestParam getRequestParam() {
                return new SimpleRequestParam(TicketInfoHistoryModelViewController.this.mFragment) {
                    @Override
                    public ApiRaw getApiParam(boolean isScrollRequest) {
                        // The same endpoint serves the first request and scroll requests, since
                        // isScrollRequest is ignored.
                        return ApiRaw.GET_USER_TICKET_HISTORY;
                    }

                    @Override
                    public boolean isMoreable() {
                        // Allows paging at the request level; whether another page is actually
                        // fetched is decided by the loading listener's hasMore check.
                        return true;
                    }
                };
            }

            @Nullable
            @Override
            public RequestCallback<TicketHistoryResponse> instantiateRequestCallback(
                    @NonNull DataHolder<TicketHistoryResponse> dataHolder) {
                return new DefaultRequestCallback() {

                    @Override
                    public void dispatchOnSuccess(boolean firstRequest,
                            TicketHistoryResponse response) {
                        dispatchSuccessResponse(firstRequest, response);
                    }

                    @Override
                    public void onResponse(boolean firstRequest,
                            TicketHistoryResponse response) {
                        mergeResponse(firstRequest, response);
                    }

                    // The default handling runs for every response. For non-first pages the
                    // response is then merged into the held data, so the list grows across
                    // requests.
                    public void mergeResponse(boolean firstRequest, TicketHistoryResponse response) {
                        super.onResponse(firstRequest, response);

                        if(firstRequest == false) {
                            ModelHelper.merge(TicketInfoHistoryModelViewController.this.mDataHolder, response);
                        }
                    }

                    public void dispatchSuccessResponse(boolean firstRequest, TicketHistoryResponse response) {
                        super.dispatchOnSuccess(firstRequest, response);
                    }

                    @Override
                    public void dispatchOnFail(boolean firstRequest, @NonNull Exception e) {
                        // Only paging failures are reported to the loading listener so the
                        // more-loading row can react. A first-request failure goes only to the
                        // base handler.
                        if(firstRequest == false) {
                            loadingListener.handleResponse(e);
                        }

                        super.dispatchOnFail(firstRequest, e);
                    }

                };
            }

        };
    }

    @NonNull
    @Override
    public View onCreateContentView(LayoutInflater inflater, @Nullable View root,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; the caller is left to place the view.
        return inflater.inflate(R.layout.v3_layerview_list_layout, container, false);
    }

    @Nullable
    @Override
    public ListMetadata onCreateListMetadata() {
        // No list metadata is supplied for this list.
        return null;
    }

    @Nullable
    @Override
    public RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        loadingListener = new MoreLoadingAdapterItem.SimpleOnMoreLoadingListener(mRecyclerView) {

            @Override
            public boolean isMoreable() {
                // Both the base check and ModelHelper.hasMore on the held data must pass before
                // another page is requested.
                if(super.isMoreable() == false) {
                    return false;
                }

                return ModelHelper.hasMore(TicketInfoHistoryModelViewController.this.mDataHolder);
            }

            @Override
            public void dispatchMoreLoading() {
                // requestApi(false) marks the request as non-first. Its response is therefore
                // merged, and a failure goes to handleResponse on this listener.
                super.dispatchMoreLoading();
                TicketInfoHistoryModelViewController.this.requestApi(false);
            }

        };

        // Row order is ticket rows first, then the more-loading row at the end. The ticket rows
        // share this controller's data holder and click controller.
        return new RecyclerViewAdapter(context, new RecyclerViewAdapter.AdapterItem[] {
                new TicketInfoAdapterItem(mFragment, ticketDataHolder, clickEventController),
                new MoreLoadingAdapterItem(loadingListener),
        }, null);
    }

    @Nullable
    @Override
    public RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        // Vertical list in normal, not reversed, order.
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Nullable
    @Override
    public BackKeyListener getBackKeyListener() {
        return null;
    }

    @Override
    public boolean shouldRequestApiOnStart() {
        // Fetches the first page automatically when the screen starts.
        return true;
    }

    @Override
    public boolean isSupportBackKey() {
        // With no BackKeyListener and this returning false, this controller does no back-key
        // handling of its own.
        return false;
    }

    @Override
    protected Object inflateObject(@NonNull AbstractModelViewController.InflateType type, @NonNull View root,
                                   @Nullable TicketHistoryResponse response) {
        switch (type) {
            case TOOLBAR:
                if (toolbarLayout == null) {
                    toolbarLayout = new GeneralToolbarLayout(mContext);
                    toolbarLayout.setType(Toolbar.Type.IMAGE_TITLE_NONE);
                    // The back button's clicks go to the same clickEventController as list and
                    // empty-view clicks.
                    ToolbarHelper.setLeftBackButtonToolbar(toolbarLayout, clickEventController);
                }
                return toolbarLayout;
        }

        // Any inflate type other than TOOLBAR gets no object.
        return null;
    }

    @Override
    public void showEmptyView() {
        // Passing clickEventController lets the empty view's button reach handleOtherwiseClick,
        // which opens the shop.
        setEmptyView(ResultViewHelper.getEmptyView(mFragment,
                ResultViewHelper.ViewType.EMPTY_TICKET_INFO_HISTORY,
                clickEventController));
    }

    @Override
    public CharSequence getTitle(@NonNull AbstractModelViewController.TitleType type) {
        switch (type) {
            case TOOLBAR:
                return ResourceHelper.getString(R.string.navi_purchased_history);
        }

        // Only the toolbar has a title; other title types return null.
        return null;
    }

}
