// Stand-in for the player configuration helper of the player engine SDK
// (com.nhn.android.naverplayer), which is not served. The stand-in engine has nothing to
// configure: each setting is taken and reported as applied.
package com.nhn.android.naverplayer.player.telvinex;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public class APPCommonPlayerConfiguration {

    private VOCommonPlayer player;

    public void setPlayer(VOCommonPlayer player) {
        this.player = player;
    }

    public void setDeviceCapabilityByFile(String path) {
    }

    public void setLicenseContent(byte[] licenseContent) {
    }

    public VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed) {
        return player != null ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }
}
