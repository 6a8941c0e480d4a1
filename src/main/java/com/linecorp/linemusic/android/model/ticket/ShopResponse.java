/*
 * Binds the generic Response wrapper to Shop as its payload type.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

public class ShopResponse extends Response<Shop> {

    private static final long serialVersionUID = 8388364732983537270L;

}
