/*
 * Singleton that gives playback code the user agent, access token, device id and line id; each
 * value is read on every call from Environments, UserManager or DeviceIdManager rather than kept
 * here.
 */
package com.linecorp.linemusic.android.playback;

import com.linecorp.linemusic.android.app.Environments;
import com.linecorp.linemusic.android.framework.account.DeviceIdManager;
import com.linecorp.linemusic.android.framework.account.UserManager;

public class PlaybackProperties {
    static final class PlaybackPropertiesHolder {
        static final PlaybackProperties instance = new PlaybackProperties();
    }

    public static PlaybackProperties getInstance() {
        return PlaybackPropertiesHolder.instance;
    }

    public String getUserAgent() {
        return Environments.U_A;
    }

    public String getAccessToken() {
        return UserManager.getInstance().getAccessToken();
    }

    public String getDeviceId() {
        return DeviceIdManager.getInstance().getDeviceId();
    }

    public String getLineId() {
        return UserManager.getInstance().getLineId();
    }
}
