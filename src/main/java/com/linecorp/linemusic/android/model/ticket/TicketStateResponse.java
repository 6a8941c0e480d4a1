/*
 * Binds the Response wrapper to a TicketState payload and adds only a serialVersionUID.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TicketStateResponse extends Response<TicketState> implements Serializable {

	private static final long serialVersionUID = 1321028875063843212L;

}
