/*
 * Builds a SetMediaClockTimer request with an update mode and optional start and end times. The
 * times are given in milliseconds and sent as hours, minutes and seconds.
 */
package com.linecorp.linemusic.android.sdl.io;

import android.support.annotation.NonNull;

import com.velrario.proxy.RPCRequest;
import com.velrario.proxy.rpc.SetMediaClockTimer;
import com.velrario.proxy.rpc.StartTime;
import com.velrario.proxy.rpc.enums.UpdateMode;

public class SdlSetMediaClockTimerParam extends AbstractRpcRequestParam {
    private static final String logTag = "SdlSetMediaClockTimerParam";

    @NonNull
    private UpdateMode updateMode;
    /** in milli */
    private Integer startTime = null;
    /** in milli */
    private Integer endTime = null;

    public SdlSetMediaClockTimerParam(@NonNull UpdateMode updateMode) {
        this.updateMode = updateMode;
    }

    public SdlSetMediaClockTimerParam setStartTime(Integer time) {
        this.startTime = time;
        return this;
    }

    public SdlSetMediaClockTimerParam setEndTime(Integer time) {
        this.endTime = time;
        return this;
    }

    /**
     * Rounds milliseconds to whole seconds and splits them. For 3725600 ms, (3725600 + 499) / 1000
     * gives 3726 s, which is 1 h, 2 min and 6 s. An exact half rounds down: 1500 ms gives 1999 /
     * 1000 = 1 s.
     */
    private StartTime toStartTime(int timeMilli) {
        StartTime startTime = new StartTime();
        int seconds = (timeMilli + 499) / 1000;

        // Hours are not wrapped, so 90000 s becomes 25 hours.
        startTime.setHours(seconds / 3600);
        startTime.setMinutes((seconds / 60) % 60);
        startTime.setSeconds(seconds % 60);
        return startTime;
    }

    @Override
    protected RPCRequest buildRPCRequestImpl() {
        SetMediaClockTimer smct = new SetMediaClockTimer();
        smct.setUpdateMode(updateMode);
        // With CLEAR, the start and end times are dropped even if they were set. With other modes,
        // each time is sent only if it was given.
        if (updateMode != UpdateMode.CLEAR) {
            if (startTime != null) smct.setStartTime(toStartTime(this.startTime));
            if (endTime != null) smct.setEndTime(toStartTime(this.endTime));
        }
        return smct;
    }
}
