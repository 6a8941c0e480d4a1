/*
 * Binds the generic Response wrapper to TicketEvent as its payload type, with a fixed
 * serialization id.
 */
package com.linecorp.linemusic.android.model.event;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class TicketEventResponse extends Response<TicketEvent> implements Serializable {
    
    private static final long serialVersionUID = 1163309085387012334L;
}
