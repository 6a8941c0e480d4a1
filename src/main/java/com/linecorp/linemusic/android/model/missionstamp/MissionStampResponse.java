/*
 * Fixes the Response payload type to a MoreList of MissionStamp, so reflection-based parsing can
 * resolve the element type.
 */
package com.linecorp.linemusic.android.model.missionstamp;

import com.linecorp.linemusic.android.model.MoreList;
import com.linecorp.linemusic.android.model.Response;

public class MissionStampResponse extends Response<MoreList<MissionStamp>> {

    private static final long serialVersionUID = -2243478140867587479L;

}
