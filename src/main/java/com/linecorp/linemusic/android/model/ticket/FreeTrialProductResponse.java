/*
 * Binds the generic Response to a single FreeTrialProduct payload.
 */
package com.linecorp.linemusic.android.model.ticket;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class FreeTrialProductResponse extends Response<FreeTrialProduct> implements Serializable {
    private static final long serialVersionUID = 1933247818797723895L;
}
