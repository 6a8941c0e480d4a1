/*
 * Binds the generic Response to an OfflineSaveMissionStamp payload and adds nothing beyond its
 * serialization version.
 */
package com.linecorp.linemusic.android.model.missionstamp;

import com.linecorp.linemusic.android.model.Response;

public class OfflineSaveMissionStampResponse extends Response<OfflineSaveMissionStamp> {

    private static final long serialVersionUID = 2508346702901491895L;

}
