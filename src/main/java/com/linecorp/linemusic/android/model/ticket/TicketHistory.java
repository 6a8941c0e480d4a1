/*
 * Wraps one page of ticket history in a MoreList and forwards paging and item access to it,
 * treating a missing list as no items and no further page. merge hands another TicketHistory's
 * list to MoreList.merge. For any other MergeableList, it puts the incoming items ahead of the
 * current ones.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.MergeableList;
import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.MoreableList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ticket history which contains list of MockTicket
 *
 */
public class TicketHistory extends BaseModel implements MergeableList<MockTicket>, MoreableList, Serializable {
	
	private static final long serialVersionUID = -1098628770466432035L;

	@Key
	public MoreList<MockTicket> ticketHistoryList;

	@Override
	public boolean hasMore() {
		if (ticketHistoryList == null) {
			return false;
		}
		return ticketHistoryList.hasMore();
	}

	@Override
	public String getNextCursor() {
		if (ticketHistoryList == null) {
			return null;
		}
		return ticketHistoryList.getNextCursor();
	}

	@Override
	public List<MockTicket> getItemList() {
		if (ticketHistoryList == null) {
			return null;
		}
		return ticketHistoryList.getItemList();
	}

  @Override
  public MoreList getMoreList() {
    // Returns the list as is, which may be null, unlike the guarded accessors above.
    return ticketHistoryList;
  }

  @Override
	public void setItemList(List<MockTicket> list) {
		if (ticketHistoryList == null) {
			// With no list present the items are dropped, so a merge into an empty history has no
			// effect.
			return;
		}
		ticketHistoryList.setItemList(list);	
	}

	@Override
	public void merge(MergeableList<MockTicket> list) {
		if (list instanceof TicketHistory) {
			TicketHistory history = (TicketHistory) list;
			// Nothing merges when this history has no list, even if the other one has items.
			if (ticketHistoryList == null) {
				return;
			}

			ticketHistoryList.merge(history.ticketHistoryList);
		} else {
			if (list == null) {
				return;
			}

			List<MockTicket> targetList = list.getItemList();

			if (targetList == null || targetList.isEmpty()) {
				return;
			}

			// Incoming items come first: incoming [C, D] and current [A, B] give [C, D, A, B].
			List<MockTicket> newList = new ArrayList<>();
			newList.addAll(targetList);

			List<MockTicket> oldList = getItemList();

			if (oldList != null && !oldList.isEmpty()) {
				newList.addAll(oldList);
			}

			setItemList(newList);
		}
	}
}
