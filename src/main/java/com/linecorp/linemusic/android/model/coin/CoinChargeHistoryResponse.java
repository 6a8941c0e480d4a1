/*
 * Specializes Response with CoinChargeHistory as its type argument, as a Serializable class.
 */
package com.linecorp.linemusic.android.model.coin;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class CoinChargeHistoryResponse extends Response<CoinChargeHistory> implements Serializable {
    private static final long serialVersionUID = 1582229784155355090L;
}
