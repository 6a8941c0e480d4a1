package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * represent current ticket state
 *
 */
public class TicketState extends BaseModel implements Serializable {
	/**
	 * Same serialVersionUID as TicketHistory; the value only needs to stay fixed for this class.
	 */
	private static final long serialVersionUID = -1098628770466432035L;

	@Key
	public boolean accountHold;
	@Key
	public boolean onSubscription;

	/**
	 * is a user qualified for a new free trial? 
	 */
	@Key
	public boolean newFreeTrialPurchasable;
	
	/**
	 * is shop available? 
	 */
	@Key
	public boolean shopAvailable;
	@Key
	public String currentSubscriptionTicketId;
	@Key
	public ActiveTicket activeTicket;
	@Key
	public ActiveTicket displayMyTicket;
	@Key
	public String accountHoldProductId;

	/**
	 * Raw server list; may be null when absent from the response.
	 */
	@Key
	public ArrayList<MockTicket> upcomingTicketList;
}
