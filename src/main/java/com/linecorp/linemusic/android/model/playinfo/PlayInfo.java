package com.linecorp.linemusic.android.model.playinfo;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.freeplay.FreePlayState;
import com.linecorp.linemusic.android.model.ticket.ActiveTicket;
import com.linecorp.linemusic.android.model.track.Track;
import com.linecorp.linemusic.android.model.track.TrackFile;

import java.io.Serializable;

/**
 * Play info for one request; the request time is carried in the model so callers can judge its age
 * through ReceivedTime.
 */
public class PlayInfo extends BaseModel implements ReceivedTime, Serializable {
    private static final long serialVersionUID = 6550538732670385618L;

    /** default 'x-ncs-metaTicketId' to use after priority fallback */
    @Key
    public String metaTicketId;

    /** 정기결제 회원 여부 */
    @Key
    public boolean onSubscription;

    /** free-trial ticket this dataAccess has ever existed */
    @Key
    public boolean newFreeTrialPurchasable;

    /** play ticket info to use use after priority fallback */
    @Key
    public ActiveTicket activeTicket;

    @Key
    public boolean purchased;

    /** online play ticket info */
    @Key
    public String credential;

    @Key
    public boolean accountHold;

    @Key
    public String accountHoldProductId;

    /** track play info for this request */
    @Key
    public PlayTrackInfo playTrackInfo;

    @Key
    public FreePlayState freePlayStatus;

    /** Locally generated and temporary field */
    @Key
    private long playInfoRequestTime;

    /**
     * Returns null if any link in playTrackInfo, currentTrackFile or akey is missing, so callers
     * never need to check the chain themselves.
     */
    public String getAkey() {
        return playTrackInfo == null
                || playTrackInfo.currentTrackFile == null
                || playTrackInfo.currentTrackFile.akey == null
                ? null
                : playTrackInfo.currentTrackFile.akey.encryptedKey;
    }

    /**
     * Returns null when there is no play track info or current track file.
     */
    public String getUriString() {
        return playTrackInfo == null
                || playTrackInfo.currentTrackFile == null
                ? null
                : playTrackInfo.currentTrackFile.m3u8Url;
    }

    @Override
    public long getReceivedTime() {
        return playInfoRequestTime;
    }

    public static class PlayTrackInfo implements Serializable {

        private static final long serialVersionUID = 3991506413816436862L;

        @Key
        public Track track;

        /** track file to actually play */
        @Key
        public TrackFile currentTrackFile;

        /** send cache-able(preloadable) trackFiles if there is such */
        @Key
        public TrackFile localCacheTrackFile;

        /** lyrics present */
        @Key
        public boolean lyricsPresent;
    }
}
