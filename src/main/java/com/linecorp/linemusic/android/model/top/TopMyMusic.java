/*
 * Carries a user's profile, subscription and ticket status in plain @Key-mapped fields and has no
 * logic of its own. Its account-hold, subscription, active-ticket and free-trial fields match
 * those in TicketState.
 */
package com.linecorp.linemusic.android.model.top;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;

import java.io.Serializable;

public class TopMyMusic extends BaseModel implements Serializable {

	private static final long serialVersionUID = -5805367769518764993L;

	@Key
	public String name;
	@Key
	public Image image;
	@Key
	public boolean onSubscription;
	@Key
	public boolean newNotification;
	@Key
	public boolean accountHold;
	@Key
	public String accountHoldProductId;
	@Key
	public ActiveTicket activeTicket;
	@Key
	public boolean newFreeTrialPurchasable;
}
