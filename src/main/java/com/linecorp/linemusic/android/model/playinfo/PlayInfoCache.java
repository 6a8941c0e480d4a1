/*
 * Parsed play info for a track that can be cached locally: a trimmed track description, the track
 * file to cache, and the time of the request. The nested CacheTrack holds only display and
 * purchase fields such as title, artists, cover, price and lyrics, rather than a full Track. Like
 * PlayInfo and PlayInfoBackground, it reports its time through ReceivedTime.
 */
package com.linecorp.linemusic.android.model.playinfo;

import com.google.api.client.util.Key;
import com.linecorp.linemusic.android.model.BaseModel;
import com.linecorp.linemusic.android.model.Image;
import com.linecorp.linemusic.android.model.artist.Artist;
import com.linecorp.linemusic.android.model.track.TrackFile;

import java.io.Serializable;
import java.util.ArrayList;

public class PlayInfoCache extends BaseModel implements ReceivedTime, Serializable {
    private static final long serialVersionUID = 6550538732670385615L;

    /** track play info for this request */
    @Key
    public CacheTrack track;

    /** track file to actually play */
    @Key
    public TrackFile localCacheTrackFile;

    /** Locally generated and temporary field */
    @Key
    private long playInfoRequestTime;

    @Override
    public long getReceivedTime() {
        return playInfoRequestTime;
    }

    public static class CacheTrack implements Serializable {
        private static final long serialVersionUID = -7419729318109957976L;

        @Key
        public String id;

        @Key
        public String displayType;

        @Key
        public String title;

        @Key
        public String albumId;

        @Key
        public int price;

        @Key
        public boolean purchased;

        @Key
        public boolean dimmed;

        @Key
        public String albumArtistNames;

        @Key
        public ArrayList<Artist> artistList;

        @Key
        public Image coverImage;

        @Key
        public int playTime;

        /**
         * Plain text, not URL string
         */
        @Key
        public String lyrics;

        @Key
        public boolean isSyncLyrics;
    }
}
