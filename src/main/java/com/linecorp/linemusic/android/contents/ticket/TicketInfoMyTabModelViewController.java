/*
 * Runs the tab that lists the user's tickets. When the page is selected it logs an analytics event
 * and notifies the playback UI if UserManager holds an active ticket; while such a ticket exists,
 * selecting the page makes no state request, and otherwise the base class decides. A successful
 * response updates UserManager's active ticket and purchasable info, then prepareContents rebuilds
 * the rows through ticketDataHolder, which reads the stored response and merges the displayed
 * ticket with the scheduled tickets. An empty list shows an empty view whose button opens the
 * shop, and other results go to the base class's dispatch methods.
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
import com.linecorp.linemusic.android.app.AbstractTabModelViewController;
import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.adapter.RecyclerViewAdapter;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.shop.ShopPagerFragment;
import com.linecorp.linemusic.android.framework.GAManager;
import com.linecorp.linemusic.android.framework.account.UserManager;
import com.linecorp.linemusic.android.helper.ModelHelper;
import com.linecorp.linemusic.android.helper.ResultViewHelper;
import com.linecorp.linemusic.android.io.http.api.ApiRaw;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.ListMetadataAccessible;
import com.linecorp.linemusic.android.model.Null;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.ticket.MockTicket;
import com.linecorp.linemusic.android.model.ticket.TicketState;
import com.linecorp.linemusic.android.model.ticket.TicketStateResponse;
import com.linecorp.linemusic.android.playback.aidl.PlaybackUserInterfaceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TicketInfoMyTabModelViewController extends AbstractTabModelViewController<TicketStateResponse> {

    @Nullable
    @Override
    protected ListMetadataAccessible onCreateListMetadataAccessible() {
        return null;
    }

    @Override
    public void onPageSelected(boolean isFirstSelected) {
        // The base class handles page selection first; the analytics event and the playback check
        // follow on every selection, first or not.
        super.onPageSelected(isFirstSelected);

        GAManager.GA.send3("v3_TicketInfo", "v3_MyTicketsTab");
        operateActiveTicket();
    }

    /**
     * Notifies the playback UI while a ticket is active.
     */
    private void operateActiveTicket() {
        UserManager userManager = UserManager.getInstance();

        ActiveTicket activeTicket = userManager.getActiveTicket();
        if (activeTicket != null){
            PlaybackUserInterfaceManager playbackUIManager = PlaybackUserInterfaceManager.getInstance();
            // Runs only when UserManager reports an active ticket; with no ticket the playback UI
            // is left alone.
            playbackUIManager.operate(0, String.valueOf(3), "");
        }
    }

    @NonNull
    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable View container, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v3_layerview_list_layout, parent, false);
    }

    @Nullable
    @Override
    protected RecyclerViewAdapter instantiateRecyclerViewAdapter(@NonNull Context context) {
        // The adapter item reads its rows from ticketDataHolder below, so the list shows whatever
        // getDataList builds from the latest response.
        return new RecyclerViewAdapter(context, new TicketInfoTabAdapterItem(mFragment, ticketDataHolder, null));
    }

    @Nullable
    @Override
    protected RecyclerView.LayoutManager instantiateRecyclerViewLayoutManager(@NonNull Context context) {
        return new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
    }

    @Override
    protected Object inflateObject(@NonNull InflateType inflateType, @NonNull View rootView, TicketStateResponse model) {
        return null;
    }

    @Override
    public void showEmptyView() {
        // The empty view is wired to emptyClickController, so its button reaches
        // handleOtherwiseClick below.
        View view = ResultViewHelper.getEmptyView(mFragment, ResultViewHelper.ViewType.EMPTY_TICKETINFO, emptyClickController);
        setEmptyView(view);
    }

    @Override
    protected String getTitle(@NonNull TitleType titleType) {
        return null;
    }

    @Override
    protected boolean shouldRequestApiOnPageSelected(boolean isFirstSelected) {
        UserManager userManager = UserManager.getInstance();

        // The same UserManager lookup as operateActiveTicket, so the playback notice and the
        // skipped request both depend on the same active-ticket state.
        ActiveTicket activeTicket = userManager.getActiveTicket();

        // No request while a ticket is active.
        if (activeTicket != null){
            return false;
        }

        return super.shouldRequestApiOnPageSelected(isFirstSelected);
    }

    @Nullable
    @Override
    protected DefaultRequestParam onCreateRequestParam() {
        return new DefaultRequestParam() {
            @Override
            public ApiRaw getApiParam(boolean isPagingRequest) {
                // The same endpoint is used for both first and paging requests.
                return ApiRaw.POST_USER_TICKET_STATE;
            }

            @Override
            public Object getApiContent() {
                // Each request sends a new, empty list as its content.
                List<String> SCheduledList = new ArrayList<>();
                return SCheduledList;
            }
        };
    }

    @Nullable
    @Override
    protected DefaultRequestCallback onCreateRequestCallback() {
        return new DefaultRequestCallback() {
            @Override
            public void onSuccessApi(boolean isPagingRequest, TicketStateResponse result) {
                // The base class handles success first; the code below then runs with the new
                // response.
                super.onSuccessApi(isPagingRequest, result);

                // A null response or a null result skips the UserManager updates, but the list is
                // still rebuilt and the empty view still chosen below.
                TicketState ticketState = result == null ? null : result.result;

                if (ticketState != null) {
                    UserManager userManager = UserManager.getInstance();
                    userManager.updateActiveTicket(ticketState.activeTicket, false);
                    userManager.updatePurchasableInfo(
                            ticketState.onSubscription,
                            ticketState.newFreeTrialPurchasable,
                            true
                    );
                }

                // Rebuilds the rows from ticketDataHolder, then either shows the empty view or
                // passes null for it, depending on whether the adapter ended up empty.
                prepareContents(true);
                if (isEmptyAdapter()) {
                    showEmptyView();
                }else {
                    setEmptyView(null);
                }
            }

            @Override
            public void onWorksApi(boolean isPagingRequest, @Nullable TicketStateResponse response) {
                super.onWorksApi(isPagingRequest, response);

                dispatchWorksApi();
            }

            @Override
            public void onFailApi(boolean isPagingRequest, @NonNull Exception e) {
                super.onFailApi(isPagingRequest, e);

                // On failure, ResultViewHelper gets the exception together with this controller
                // and picks the result view to show.
                ResultViewHelper.checkResultView(mFragment, TicketInfoMyTabModelViewController.this, e);
            }

            @Override
            public void onNotWorksApi(boolean isPagingRequest, @NonNull Exception e) {
                super.onNotWorksApi(isPagingRequest, e);

                dispatchNotWorksApi(e);
            }
        };
    }

    @Override
    protected void onScrollState(boolean isScrollToEnd) {
        super.onScrollState(isScrollToEnd);

        // Scroll state goes to the base class first, then to the shared dispatcher.
        dispatchScrollState(isScrollToEnd);
    }

    ///////////////////////////////////////////////////////////
    //
    // Tab Adapter
    //
    ///////////////////////////////////////////////////////////

    private final AbstractAdapterItem.AdapterDataHolder<MockTicket> ticketDataHolder = new AbstractAdapterItem.SimpleAdapterDataHolder<MockTicket>() {
        // Builds the rows from the TicketState in mDataHolder and gives each one a view type.
        @Nullable
        @Override
        public List<MockTicket> getDataList() {
            // With no stored result there are no rows, and the method returns null.
            TicketState state = ModelHelper.getResult(mDataHolder);
            if (state == null) {
                return null;
            }

            List<MockTicket> list = buildTicketList(state);

            // An empty merged list also returns null, the same as having no state at all.
            if (list == null || list.size() == 0) {
                return null;
            }

            final int count = list.size();
            for (int i = 0; i < count; i++) {
                MockTicket Mockticket = list.get(i);
                // Type 0 when issueType is null or empty, else 1; for example an entry with
                // issueType "X" gets 1. The objects are changed in place, including those in the
                // response's own scheduled list when it is returned as is.
                Mockticket.viewType = TextUtils.isEmpty(Mockticket.issueType) ? 0 : 1;
            }

            return list;
        }

        // Merges state.displayMyTicket with the scheduled list. For example, with scheduled [A,
        // B]: if the displayed ticket's id is B, the scheduled list itself is returned; if it is
        // C, the result is a new list [C, A, B].
        private List<MockTicket> buildTicketList(TicketState state) {
            ActiveTicket activeTicket = state.displayMyTicket;

            ArrayList<MockTicket> SCheduledList = state.scheduledTicketList;
            List<MockTicket> list = SCheduledList;

            if (SCheduledList == null || SCheduledList.size() == 0) {
                // With no scheduled tickets, the result is null or a one-item immutable list made
                // from the displayed ticket's title and expiry date.
                list = activeTicket == null
                        ? null
                        : Collections.singletonList(new MockTicket(activeTicket.title,
                        activeTicket.expiredDate, true));
            } else {
                boolean contain = false;
                if (activeTicket != null) {
                    final int count = SCheduledList.size();
                    for (int i = 0; i < count; i++) {
                        MockTicket Mockticket = SCheduledList.get(i);
                        // Entries that are null or have an empty id are skipped, and the first id
                        // match stops the search.
                        if (Mockticket != null && !TextUtils.isEmpty(Mockticket.id)) {
                            if (Mockticket.id.equals(activeTicket.id)) {
                                contain = true;
                                break;
                            }
                        }
                    }
                }

                // When no id matched, a new list is built, so the response's scheduled list is not
                // modified and the displayed ticket's entry goes first.
                if (!contain) {
                    list = new ArrayList<>();
                    // If there is no displayed ticket, contain stays false and the result is just
                    // a copy of the scheduled list.
                    if (activeTicket != null) {
                        list.add(new MockTicket(activeTicket.title,
                                activeTicket.expiredDate, true));
                    }
                    list.addAll(SCheduledList);
                }
            }

            return list;
        }
    };

    ///////////////////////////////////////////////////////////
    //
    // BasicClickEventController
    //
    ///////////////////////////////////////////////////////////

    private final BasicClickEventController<Null> emptyClickController
            = new BasicClickEventController.SimpleBasicClickEventController() {
        @Override
        protected void onOtherwiseClick(View v, int viewId, int position, BaseModel item, boolean isModifyMode) {
            // Casts the item to Null and hands it to the typed handler.
            handleOtherwiseClick(v, viewId, position, (Null) item, isModifyMode);
        }

        protected void handleOtherwiseClick(View v, int viewId, int position, Null item, boolean isModifyMode) {
            super.onOtherwiseClick(v, viewId, position, item, isModifyMode);

            // Clicks in modify mode are ignored, and only the empty view's button is acted on: it
            // logs an event and opens the shop from this controller's activity.
            if (!isModifyMode) {
                switch (viewId) {
                    case R.id.empty_button:
                        GAManager.GA.send3("v3_TicketInfo_MyTickets_Noticket", "v3_BuyTicket");

                        ShopPagerFragment.startFragment(TicketInfoMyTabModelViewController.this.mFragmentActivity, null);
                        break;
                }
            }
        }
    };
}
