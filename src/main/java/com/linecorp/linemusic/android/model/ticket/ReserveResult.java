/*
 * Holds an order id, the reserved Reserve ticket and a numeric user id as @Key fields;
 * GradeChangeReserveResult extends it.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

public class ReserveResult extends BaseModel {
    private static final long serialVersionUID = 4401518761954942298L;

    @Key
    public String orderId;
    @Key
    public Reserve ticket;
    @Key
    public long userId;

}
