/*
 * Carries the result of spending coins: a success flag and the MissionStamp view returned with it.
 */
package com.linecorp.linemusic.android.model.coin;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.missionstamp.MissionStamp;

import java.io.Serializable;

public class CoinUse extends BaseModel implements Serializable {
    private static final long serialVersionUID = 52846571362997866L;

    @Key public boolean success;
    @Key public MissionStamp missionStampView;
}
