/*
 * Specializes Response with CoinUsageHistory as its type argument, as a Serializable class.
 */
package com.linecorp.linemusic.android.model.coin;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class CoinUsageHistoryResponse extends Response<CoinUsageHistory> implements Serializable {
    private static final long serialVersionUID = -425627989165765604L;
}
