/*
 * Checks how the request params turn their values into RPC requests. The media clock's millisecond
 * times become whole seconds, split into hours, minutes and seconds, and CLEAR mode sends no times
 * at all. Track info fills all four Show fields and names the uploaded cover. Building a request
 * twice keeps the same correlation id.
 */
package com.linecorp.linemusic.android.sdl.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velrario.proxy.rpc.SetMediaClockTimer;
import com.velrario.proxy.rpc.Show;
import com.velrario.proxy.rpc.enums.ImageType;
import com.velrario.proxy.rpc.enums.UpdateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the player screen on the head unit rests on: how track info and the media clock are
 * turned into requests.
 */
@RunWith(RobolectricTestRunner.class)
public class SdlRequestParamsTest {

    @Test
    public void theMediaClockIsSentInWholeSecondsAndClearSendsNoTimes() {
        // Rounded to the nearest second: 3661400 ms is 3661.4 s, giving 1 h 1 min 1 s, and 7322600
        // ms is 7322.6 s, which rounds to 7323 s, giving 2 h 2 min 3 s.
        SetMediaClockTimer countUp = (SetMediaClockTimer) new SdlSetMediaClockTimerParam(UpdateMode.COUNTUP)
                .setStartTime(3661400).setEndTime(7322600).buildRPCRequest();
        assertEquals(UpdateMode.COUNTUP, countUp.getUpdateMode());
        assertEquals(Integer.valueOf(1), countUp.getStartTime().getHours());
        assertEquals(Integer.valueOf(1), countUp.getStartTime().getMinutes());
        assertEquals(Integer.valueOf(1), countUp.getStartTime().getSeconds());
        assertEquals(Integer.valueOf(2), countUp.getEndTime().getHours());
        assertEquals(Integer.valueOf(2), countUp.getEndTime().getMinutes());
        assertEquals(Integer.valueOf(3), countUp.getEndTime().getSeconds());

        // In CLEAR mode the times given are dropped, so both fields come back null.
        SetMediaClockTimer clear = (SetMediaClockTimer) new SdlSetMediaClockTimerParam(UpdateMode.CLEAR)
                .setStartTime(1000).setEndTime(2000).buildRPCRequest();
        assertNull(clear.getStartTime());
        assertNull(clear.getEndTime());
    }

    @Test
    public void trackInfoFillsTheFourFieldsAndNamesTheUploadedCover() {
        // The two fields left unset come back as empty strings rather than null, the cover is a
        // DYNAMIC image referred to by its file name, and no soft buttons are set.
        Show show = (Show) new SdlShowParam("Title", "Artist").setGraphic("cover.jpg").buildRPCRequest();
        assertEquals("Title", show.getMainField1());
        assertEquals("Artist", show.getMainField2());
        assertEquals("", show.getMainField3());
        assertEquals("", show.getMainField4());
        assertEquals(ImageType.DYNAMIC, show.getGraphic().getImageType());
        assertEquals("cover.jpg", show.getGraphic().getValue());
        assertNull(show.getSoftButtons());
    }

    @Test
    public void aRequestBuiltAgainKeepsItsCorrelationId() {
        SdlAlertParam param = new SdlAlertParam("a");
        // A stable correlation id matters because responses are matched to requests by that id.
        assertEquals(param.buildRPCRequest().getCorrelationID(), param.buildRPCRequest().getCorrelationID());
    }
}
