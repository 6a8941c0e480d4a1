/*
 * Specializes Response with CoinUse as its type argument, as a Serializable class.
 */
package com.linecorp.linemusic.android.model.coin;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class CoinUseResponse extends Response<CoinUse> implements Serializable {
    private static final long serialVersionUID = -4457046758103613997L;
}
