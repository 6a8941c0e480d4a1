/*
 * Extends ReserveResult with the current and changed tickets mapped by @Key, and hands each out
 * typed as ProductInfo.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.google.api.client.util.Key;

public class GradeChangeReserveResult extends ReserveResult {

    private static final long serialVersionUID = -3650831971223878440L;

    @Key
    public ProductDeprecated currentTicket;
    @Key
    public ProductDeprecated changedTicket;

    public ProductInfo getCurrentProduct() {
        return currentTicket;
    }

    public ProductInfo getGradeChangeProduct() {
        return changedTicket;
    }

}
