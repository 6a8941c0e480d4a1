/*
 * Specializes Response with CoinShop as its type argument, as a Serializable class.
 */
package com.linecorp.linemusic.android.model.coin;

import com.linecorp.linemusic.android.model.Response;

import java.io.Serializable;

public class CoinShopResponse extends Response<CoinShop> implements Serializable {
    private static final long serialVersionUID = -1303473110527180265L;
}
