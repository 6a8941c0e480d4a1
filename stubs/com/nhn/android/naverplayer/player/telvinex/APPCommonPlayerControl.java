// Stand-in for the player control helper of the player engine SDK (com.nhn.android.naverplayer),
// which is not served. A renderer stand-in: it creates the stand-in player and keeps its play
// state and position, and renders nothing.
package com.nhn.android.naverplayer.player.telvinex;

import android.content.Context;
import android.view.View;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

import java.util.Map;
import java.util.WeakHashMap;

public class APPCommonPlayerControl {

    /**
     * Status and position are kept in static weak maps keyed by player, which
     * APPCommonPlayerStatus reads; a player with no entry reads as INITIALIZING at position 0.
     */
    private static final Map<VOCommonPlayer, VO_OSMP_STATUS> statusByPlayer = new WeakHashMap<>();
    private static final Map<VOCommonPlayer, Long> positionByPlayer = new WeakHashMap<>();

    private VOCommonPlayer player;

    public APPCommonPlayerControl(Context context) {
    }

    static synchronized VO_OSMP_STATUS statusOf(VOCommonPlayer player) {
        final VO_OSMP_STATUS status = player != null ? statusByPlayer.get(player) : null;
        return status != null ? status : VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING;
    }

    static synchronized long positionOf(VOCommonPlayer player) {
        final Long position = player != null ? positionByPlayer.get(player) : null;
        return position != null ? position : 0L;
    }

    private static synchronized void setStatus(VOCommonPlayer player, VO_OSMP_STATUS status) {
        if (player != null) {
            statusByPlayer.put(player, status);
        }
    }

    public VOCommonPlayer creatPlayer(VO_OSMP_PLAYER_ENGINE engine) {
        final VOCommonPlayer created = new VOCommonPlayer();
        setStatus(created, VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING);
        return created;
    }

    public void setPlayer(VOCommonPlayer player) {
        this.player = player;
    }

    public void setViewSize(int width, int height) {
    }

    public void setOnEventListener(VOCommonPlayerListener listener) {
        if (player != null) {
            player.setOnEventListener(listener);
        }
    }

    public VO_OSMP_RETURN_CODE setView(View view) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public VO_OSMP_RETURN_CODE start() {
        return change(VO_OSMP_STATUS.VO_OSMP_STATUS_PLAYING);
    }

    public VO_OSMP_RETURN_CODE pause() {
        return change(VO_OSMP_STATUS.VO_OSMP_STATUS_PAUSED);
    }

    public void stop() {
        change(VO_OSMP_STATUS.VO_OSMP_STATUS_STOPPED);
        setPosition(0);
    }

    public void close() {
        change(VO_OSMP_STATUS.VO_OSMP_STATUS_INITIALIZING);
    }

    public void destroy() {
        close();
        player = null;
    }

    public void setPosition(long msec) {
        setPosition(player, msec);
    }

    private static synchronized void setPosition(VOCommonPlayer player, long msec) {
        if (player != null) {
            positionByPlayer.put(player, Math.max(0L, msec));
        }
    }

    /**
     * Without a player, start and pause report VO_OSMP_ERR_IMPLEMENT and change nothing.
     */
    private VO_OSMP_RETURN_CODE change(VO_OSMP_STATUS status) {
        if (player == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        }
        setStatus(player, status);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
