// Stand-in for the player of the OSMP player engine SDK (com.telvinex.OSMPPlayer), which is not
// served. A renderer stand-in: it accepts an open request and reports it finished to its listener,
// and renders nothing.
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;

public class VOCommonPlayer {

    private VOCommonPlayerListener listener;

    public void setOnEventListener(VOCommonPlayerListener listener) {
        this.listener = listener;
    }

    public VO_OSMP_RETURN_CODE setDRMLibrary(String libraryName, String apiName) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public String getAnalyticsExportPacket() {
        return "";
    }

    public VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam) {
        if (listener != null) {
            listener.onVOEvent(VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED,
                    VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue(), 0, null);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
