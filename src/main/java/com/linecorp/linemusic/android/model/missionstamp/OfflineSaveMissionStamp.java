/*
 * Result model that pairs a success flag with a nested MissionStamp, both parsed from JSON keys
 * matching the field names.
 */
package com.linecorp.linemusic.android.model.missionstamp;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;

public class OfflineSaveMissionStamp extends BaseModel {

    private static final long serialVersionUID = -7873404779967776694L;

    @Key
    public boolean success;

    @Key
    public MissionStamp missionStampPopupView;

}
