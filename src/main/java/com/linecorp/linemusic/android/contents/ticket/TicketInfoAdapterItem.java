/*
 * Maps seven integer view types to ticket-info row view holders so a RecyclerView adapter can
 * build the right row for each item. Callers tag their models with one of the VIEW_TYPE constants
 * (the history controller does this through ModelHelper.setViewType). onCreateViewHolder then
 * turns that tag into a layout instance inflated into the parent and tied to the shared fragment.
 * Item data and click handling come from the holder and controller passed to the superclass
 * constructor.
 */
package com.linecorp.linemusic.android.contents.ticket;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.ticket.ItemTicketInfoCategoryLayout;
import com.linecorp.linemusic.android.contents.view.ticket.ItemTicketInfoMyTicketLayout;
import com.linecorp.linemusic.android.contents.view.ticket.ItemTicketInfoPurchaseAttractLayout;
import com.linecorp.linemusic.android.contents.view.ticket.ItemTicketInfoTicketLayout;
import com.linecorp.linemusic.android.model.BaseModel;

public class TicketInfoAdapterItem<T extends BaseModel> extends AbstractAdapterItem<T> {

    /**
     * The view types are the contiguous values 0 to 6, and getItemViewTypeCount must stay equal to
     * how many there are.
     */
    public static final int VIEW_TYPE_MY_TICKET                  = 0;
    public static final int VIEW_TYPE_PURCHASE_ATTRACT_RFT       = 1;
    public static final int VIEW_TYPE_PURCHASE_ATTRACT_NON_RFT   = 2;
    public static final int VIEW_TYPE_CATEGORY_UPCOMING          = 3;
    public static final int VIEW_TYPE_CATEGORY_HISTORY           = 4;
    public static final int VIEW_TYPE_UPCOMING_TICKET            = 5;
    public static final int VIEW_TYPE_HISTORY_TICKET             = 6;

    public TicketInfoAdapterItem(@NonNull Fragment fragment,
                                 @NonNull AdapterDataHolder<T> adapterDataHolder,
                                 BasicClickEventController<T> controller) {
        super(fragment, adapterDataHolder, controller);
    }

    @Override
    public int getItemViewTypeCount() {
        // Matches the constants 0 through 6, so adding a view type means raising this count and
        // adding a case below.
        return 7;
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Pairs of view types share one layout class and differ only in the Type argument. For
        // example, 3 and 4 both build ItemTicketInfoCategoryLayout, with UPCOMING and HISTORY
        // respectively.
        switch (viewType) {
            case VIEW_TYPE_MY_TICKET:
                return ItemTicketInfoMyTicketLayout.newInstance(mFragment, parent);
            case VIEW_TYPE_PURCHASE_ATTRACT_RFT:
                return ItemTicketInfoPurchaseAttractLayout.newInstance(mFragment, parent,
                        ItemTicketInfoPurchaseAttractLayout.Type.RFT);
            case VIEW_TYPE_PURCHASE_ATTRACT_NON_RFT:
                return ItemTicketInfoPurchaseAttractLayout.newInstance(mFragment, parent,
                        ItemTicketInfoPurchaseAttractLayout.Type.NON_RFT);
            case VIEW_TYPE_CATEGORY_UPCOMING:
                return ItemTicketInfoCategoryLayout.newInstance(mFragment, parent,
                        ItemTicketInfoCategoryLayout.Type.UPCOMING);
            case VIEW_TYPE_CATEGORY_HISTORY:
                return ItemTicketInfoCategoryLayout.newInstance(mFragment, parent,
                        ItemTicketInfoCategoryLayout.Type.HISTORY);
            case VIEW_TYPE_UPCOMING_TICKET:
                return ItemTicketInfoTicketLayout.newInstance(mFragment, parent,
                        ItemTicketInfoTicketLayout.Type.UPCOMING);
            case VIEW_TYPE_HISTORY_TICKET:
                return ItemTicketInfoTicketLayout.newInstance(mFragment, parent,
                        ItemTicketInfoTicketLayout.Type.HISTORY);
        }

        // Any viewType outside 0 to 6 falls out of the switch and throws here instead of returning
        // a holder.
        throw new RuntimeException();
    }

}
