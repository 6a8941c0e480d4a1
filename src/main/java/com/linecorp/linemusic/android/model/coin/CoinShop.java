/*
 * Holds the data for the coin shop: the current balance, the coin products for sale and the shop
 * description lines.
 */
package com.linecorp.linemusic.android.model.coin;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

public class CoinShop extends BaseModel implements Serializable {
    private static final long serialVersionUID = -9220492134454113025L;

    @Key public CoinBalance balance;
    @Key public ArrayList<CoinProduct> coinList;
    @Key public ArrayList<String> shopDescriptions;
}
