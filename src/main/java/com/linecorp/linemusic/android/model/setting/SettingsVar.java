/*
 * Settings model with a familyPlan flag and a CoinBalance, both filled by field name through the
 * Key annotations during parsing.
 */
package com.linecorp.linemusic.android.model.setting;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.coin.CoinBalance;

import java.io.Serializable;

public class SettingsVar extends BaseModel implements Serializable {
	private static final long serialVersionUID = -8651317812636841206L;

    @Key
    public boolean familyPlan;

    @Key
    public CoinBalance myCoinBalance;
}
