/*
 * Result of reserving a premium ticket: the order id, the numeric user id and the reserved
 * PremiumReserve ticket.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

public class PremiumReserveResult extends BaseModel {
    private static final long serialVersionUID = -1398065246627860784L;

    @Key public String orderId;
    @Key public long userId;
    @Key public PremiumReserve ticket;
}
