/*
 * Holds ticket values ready for display: a consumption type, cancellable and family flags, a
 * title, and expiry and remaining-time strings, all set by the constructors.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;

public class DisplayTicket extends BaseModel implements Serializable {
    private static final long serialVersionUID = 2730562309313584860L;

    public ConsumptionType consumptionType;
    public boolean cancellable;
    public boolean isFamilyTicket;
    public String displayTicketTitle;
    public String expiredDay;
    public String remainTime;

    /**
     * Chains to the full constructor with an empty remainTime, so that field is "" rather than
     * null.
     */
    public DisplayTicket(ConsumptionType consumptionType, Boolean cancellable, boolean isFamilyTicket,
                         String displayTicketTitle, String expiredDay) {
        this(consumptionType, cancellable, isFamilyTicket, displayTicketTitle, expiredDay, "");
    }

    public DisplayTicket(ConsumptionType consumptionType, Boolean cancellable, boolean isFamilyTicket,
                         String displayTicketTitle, String expiredDay, String remainTime) {
        this.consumptionType = consumptionType;
        // cancellable arrives as a boxed Boolean and is unboxed here, so passing null throws
        // NullPointerException.
        this.cancellable = cancellable;
        this.isFamilyTicket = isFamilyTicket;
        this.displayTicketTitle = displayTicketTitle;
        this.expiredDay = expiredDay;
        this.remainTime = remainTime;
    }

}
