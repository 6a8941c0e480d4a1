/*
 * Binds the Response wrapper to a TicketHistory payload and adds only a serialVersionUID.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TicketHistoryResponse extends Response<TicketHistory> implements Serializable {

	private static final long serialVersionUID = 375706958023223020L;

}
