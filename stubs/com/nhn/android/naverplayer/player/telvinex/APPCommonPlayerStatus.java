// Stand-in for the player status helper of the player engine SDK (com.nhn.android.naverplayer),
// which is not served. It reads the state the stand-in control keeps for the player.
package com.nhn.android.naverplayer.player.telvinex;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

public class APPCommonPlayerStatus {

    private VOCommonPlayer player;

    public void setPlayer(VOCommonPlayer player) {
        this.player = player;
    }

    public VO_OSMP_STATUS getPlayerStatus() {
        return APPCommonPlayerControl.statusOf(player);
    }

    public long getPosition() {
        return APPCommonPlayerControl.positionOf(player);
    }

    public long getMinPosition() {
        return 0;
    }

    public long getMaxPosition() {
        return getDuration();
    }

    /**
     * The stand-in engine loads no media, so the duration is unknown (0).
     */
    public long getDuration() {
        return 0;
    }

    public boolean isLiveStreaming() {
        return false;
    }

    public String getVersion(VO_OSMP_MODULE_TYPE type) {
        return "";
    }
}
