/*
 * Supplies the view holders for ticket list rows, creating each through ItemTicketInfoLayout with
 * the requested view type. The four view type constants run 0 to 3, covering current and history
 * rows each with and without an issue. getItemViewTypeCount reports 4 to match them.
 */
package com.linecorp.linemusic.android.contents.ticket;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.linecorp.linemusic.android.app.adapter.AbstractAdapterItem;
import com.linecorp.linemusic.android.app.view.RecyclerViewEx;
import com.linecorp.linemusic.android.contents.common.BasicClickEventController;
import com.linecorp.linemusic.android.contents.view.ticket.ItemTicketInfoLayout;
import com.linecorp.linemusic.android.model.ticket.MockTicket;

public class TicketInfoTabAdapterItem extends AbstractAdapterItem<MockTicket> {

    public static final int VIEW_TYPE_MY = 0;

    public static final int VIEW_TYPE_MY_WITH_ISSUE = 1;

    public static final int VIEW_TYPE_HISTORY = 2;

    public static final int VIEW_TYPE_HISTORY_WITH_ISSUE = 3;

    public TicketInfoTabAdapterItem(Fragment fragment, AdapterDataHolder<MockTicket> adapterDataHolder, BasicClickEventController<MockTicket> clickEventController) {
        super(fragment, adapterDataHolder, clickEventController);
    }

    @NonNull
    @Override
    public RecyclerViewEx.ViewHolderEx<MockTicket> onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is passed through unchanged, so ItemTicketInfoLayout picks the row layout
        // for each of the four types.
        return ItemTicketInfoLayout.newInstance(mFragment, parent, viewType);
    }

    @Override
    public int getItemViewTypeCount() {
        // Must match the number of VIEW_TYPE constants, 0 through 3.
        return 4;
    }

}
